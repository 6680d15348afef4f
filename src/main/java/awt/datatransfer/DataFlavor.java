package awt.datatransfer;

/**
 * Stand-in for java.awt.datatransfer.DataFlavor, which Android lacks; Transferable and
 * UnsupportedFlavorException only use the type.
 */
public class DataFlavor
{
}
