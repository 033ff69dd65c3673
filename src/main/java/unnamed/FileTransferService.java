/*
 * Android binder interface with three calls: pass a file descriptor, pass a transfer request, or
 * pass a descriptor together with a callback.
 */
package unnamed;

import android.os.IInterface;
import android.os.ParcelFileDescriptor;

public interface FileTransferService extends IInterface {

    void sendFileDescriptor(ParcelFileDescriptor pfd);

    void sendRequest(TransferRequest fsr);

    void sendFileDescriptorWithCallback(ParcelFileDescriptor pfd, TransferCallback callback);

}
