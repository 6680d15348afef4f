/*
 * Contract for an object that offers its data in listed flavors and returns it in a requested one.
 */
package awt.datatransfer;

import java.io.IOException;

public interface Transferable
{
  public abstract DataFlavor[] getTransferDataFlavors();
  
  public abstract boolean isDataFlavorSupported(DataFlavor paramDataFlavor);
  
  public abstract Object getTransferData(DataFlavor paramDataFlavor)
    throws UnsupportedFlavorException, IOException;
}
