package com.soldarix.lib.util;

import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.TextView;

public class TextViewUtil {

	private final static String TAG = "TextViewUtil";
	
	/**
	 * @return text width
	 */
	public static float getTextWidth(TextView v){
		if(v == null)
			return 0;
		return getTextWidth(v, v.getText().toString());
	}
	
	/**
	 * @return text width
	 */
	public static float getTextWidth(TextView v, String text){
		if(v == null || text == null)
			return 0;
		else{
			Rect r = getTextRect(v, text);
			// Width from the text's drawn bounds, not the advance width, so spacing around glyphs
			// is left out.
			return r.right -r.left;
		}
	}
	
	/**
	 * Returns an empty rect for a null view, so callers always get a non-null result.
	 */
	public static Rect getTextRect(TextView v){
		Rect rect = new Rect();
		
		if(v != null){
			rect = getTextRect(v, v.getText().toString());
		}
		
		return rect;
	}
	
	public static Rect getTextRect(TextView v, String text){
		Rect rect = new Rect();
		
		if (v != null && text != null) {
			 Paint paint = v.getPaint();
			 paint.getTextBounds(text, 0, text.length(), rect);
		}
		
		return rect;
	}
	
	/**
	 * 自动调整TextView大小，当遇到横屏或窗口大小变化时，可以调整文本大小以与屏幕相适应
	 * 调整规则：时间文本区域应落在 (CO, XO)的范围内
	 **/
	public static void autoAdjustTextSize(TextView tv, int XY, int padding) {
		if (tv == null)
			return;

		// XY is halved with integer division before the float conversion, e.g. XY 101 gives AO 50.
		float AO = XY / 2;
		float CO = AO - padding;
		// TO starts at half the pixel size but setTextSize takes sp, so the first step can jump
		// sharply on dense screens.
		float TO = tv.getTextSize() / 2;
		
		Log.d(TAG, "start generate Text size of DayView, XY = "+XY +", default TextSize=" + TO);
		Log.d(TAG, "padding="+padding+",XO="+AO +", CO="+CO);

		// 当布局宽度或可用宽度不大于0时，返回
		if (AO <= 0 || CO <= 0) {
			Log.w(TAG, "XO and CO is <= 0, return");
			return;
		}

		// 文字边缘应在(CO, XO)的范围内摇摆
		int deltaTextSize = 0;

		while (true) {
			float TW = getTextWidth(tv);
			// Half the text width is compared against the half-extents: with XY 200 and padding 10
			// it stops once TH lies strictly between 90 and 100.
			float TH = TW / 2;

			// TH不大于0，表明文本边界为空
			if (TH <= 0) {
				Log.e(TAG, "Text size is <= 0, break");
				break;
			}

			Log.d(TAG, "Try to adjust text size, new TextWidth AO=" + TW + ", new TextSize="
					+ TO);

			// 如果前后字符边缘在规定区域内，调整结束
			if (TH > CO && TH < AO) {
				Log.w(TAG, "Finished finding text size, size="+TO);
				break;
			}

			// If TH equals CO it grows, otherwise it shrinks; a change of direction means the band
			// cannot be hit, so the search stops on the smaller of the last two sizes.
			int step = (TH <= CO) ? 1 : -1;
			if (deltaTextSize != 0 && step != deltaTextSize) {
				if (step < 0) {
					TO += step;
					tv.setTextSize(TO);
				}
				Log.w(TAG, "Text size cannot fall in range, size="+TO);
				break;
			}
			deltaTextSize = step;

			TO += deltaTextSize;
			tv.setTextSize(TO);
		}
	}
}
