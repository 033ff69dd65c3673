package unnamed;

/** A file transfer asked of FileTransferService. */
public final class TransferRequest {
}
