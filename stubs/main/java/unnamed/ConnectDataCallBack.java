/*
 * Stand-in for the maker's OSS stream client (not served): the callbacks a stream reader gets.
 */
package unnamed;

public interface ConnectDataCallBack {
    void onRequestObjectEndFlag();

    void onRequestGetObjectResultOK(long size);

    void onH264StreamMessage(byte[] data, int offset, int length);

    void onDisconnect(int code, String message);

    void onError(Exception e);
}
