package com.sysavio.watchpoint.pmm.assetlist;

/**
 * An asset list (title list or schedule) operation was refused; carries the reason as a code.
 */
public class AssetListRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Why an asset list operation was refused.
     */
    public enum Code
    {
        NOT_FOUND,
        DUPLICATE_NAME,
        INVALID
    }

    private final Code code;

    public AssetListRuntimeException(Code code, String message)
    {
        super(message);
        this.code = code;
    }

    public Code getCode()
    {
        return code;
    }
}
