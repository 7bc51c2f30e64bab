/*
 * A standalone reader, not a subclass of GetCPUInfo, that reads the same sysfs path as
 * GetCPUInfoME302KL. It joins the lines without separators and logs the result. It returns an
 * empty string when the file is missing or a read fails.
 */
package com.teltario.unlock;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class GetCPUInfo_Macallan {
    protected static int mBufferReaderSize = 500;

    private static String CHIPID_PATH = "/sys/devices/platform/asustek_pcbid/asustek_chipid";

    /**
     * Example: a file holding "12" and "34" on two lines yields "1234". Lines read before an I/O
     * error are kept.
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
            Log.d("GetCPUInfo_T40", "CPUID: "+ cpuIDStr);
        } catch (FileNotFoundException e) {
            Log.e("GetCPUInfo_T40", "no id ??");
        } catch (IOException e) {
            Log.e("GetCPUInfo_T40", "ioe @ get id ??");
        } finally {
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
