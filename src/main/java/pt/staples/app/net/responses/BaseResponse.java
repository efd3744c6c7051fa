/*
 * Generic wrapper of a status code, a message and a typed Data payload.
 */
package pt.staples.app.net.responses;

public class BaseResponse<T> {
    public int Status;
    public String Message;
    public T Data;
}
