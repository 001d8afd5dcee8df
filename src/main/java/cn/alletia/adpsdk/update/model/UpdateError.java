/*
 * Immutable record of why an update failed: an integer code and a message, both fixed at
 * construction.
 */
package cn.alletia.adpsdk.update.model;

/**
 * 更新失败的错误信息
 */
public class UpdateError {

    private final int code;
    private final String message;

    public UpdateError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
