package it.ralletix.BLA;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Expansion-file download service. It supplies the downloader library with its key and salt, and
 * names the receiver its alarm uses.
 */
public class DownloaderGoogle extends DownloaderService {
    // You must use the public key belonging to your publisher account
    public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    // You should also modify this salt
    public static final byte[] SALT = new byte[]{  0,  0,  0,  0,  0,  0,  0,  0,
                                                  0,  0,  0,  0,  0,  0,  0,  0,
                                                  0,  0,  0,  0};

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return GoogleAlarmReceiver.class.getName();
    }   
}
