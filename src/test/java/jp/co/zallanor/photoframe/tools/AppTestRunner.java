package jp.co.zallanor.photoframe.tools;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The runner of every Robolectric test and of the start harness. Robolectric would read org.apache.http classes from
 * android-all first, whose stubs break DefaultHttpClient over HTTPS (IncompatibleClassChangeError on
 * SSLSocketFactory): the sandbox leaves that package, and the stand-in servers, to the test class path. One runner
 * for all, because Robolectric shares a sandbox between runners whose settings differ only in that.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("standin.")
				.build();
	}
}
