/*
 * Checked exception for a requested data flavor that is not offered; its message names that
 * flavor.
 */
package awt.datatransfer;

public class UnsupportedFlavorException
  extends Exception
{
  private static final long serialVersionUID = 5383814944251665601L;
  
  public UnsupportedFlavorException(DataFlavor paramDataFlavor)
  {
    super("flavor = " + paramDataFlavor);
  }
}
