/*
 * Reads a chip identifier from a fixed sysfs file and returns all of its lines joined with no
 * separator. If the file is missing or cannot be read, it returns an empty string.
 */
package com.teltario.unlock;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class GetCPUInfo {
    private static String[] mCmd = new String[]{"/system/bin/cat",
            "/proc/cpuinfo"};
    private static String mWorkDirectory = "/system/bin/";
    /**
     * Protected so that GetCPUInfoME302KL can use the same buffer size when it reads its own path.
     */
    protected static int mBufferReaderSize = 500;

    private static String CHIPID_PATH = "/sys/devices/platform/cardhu_misc/cardhu_chipid";

    /**
     * Lines are joined without newlines, so "ab" followed by "cd" gives "abcd". If a read fails
     * partway, the lines read before the error are kept.
     */
    public static String getCpuID() {
        String cpuIDStr = "";
        FileReader fr = null;

        try {
            fr = new FileReader(CHIPID_PATH);
            BufferedReader in = new BufferedReader(fr, mBufferReaderSize);
            String line;
            while ((line = in.readLine()) != null) {
                cpuIDStr += line;
            }
        } catch (FileNotFoundException e) {
            Log.e("GetCPUInfo", "no id ??");
        } catch (IOException e) {
            Log.e("GetCPUInfo", "ioe @ get id ??");
        } finally {
            // The reader is closed only if it was opened, and errors from close are ignored.
            if(fr != null) {
                try {
                    fr.close();
                } catch(IOException ioe) {
                    //ignore
                }
            }
        }

        return cpuIDStr;
    }
}
