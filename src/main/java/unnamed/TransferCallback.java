package unnamed;

/** Hears of transfers that FileTransferService was given. */
public interface TransferCallback {
}
