/*
 * Detects whether an original file changed by comparing the MD5 hex of its bytes, computed once at
 * construction, with a checksum stored in a side file. save overwrites that stored value.
 */
package com.sysavio.cms.services.titles;

import java.io.File;
import java.io.IOException;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;

public class ThumbnailMd5Util {
    private File storedMd5File;
    private String originMd5;
    private String storedMd5;
    
    public ThumbnailMd5Util(String originFileName, String storedMd5FileName) throws IOException {
        originMd5 = DigestUtils.md5Hex(FileUtils.readFileToByteArray(new File(originFileName)));
        storedMd5File = new File(storedMd5FileName);
        // Touching creates an empty side file when none exists, so the first comparison simply
        // fails instead of throwing.
        FileUtils.touch(storedMd5File);
        storedMd5 = FileUtils.readFileToString(storedMd5File);
    }
    
    public boolean isEqual() {
        return originMd5.equals(storedMd5);
    }
    
    public void save() throws IOException {
        FileUtils.writeStringToFile(storedMd5File, originMd5);
    }
}
