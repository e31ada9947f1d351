package com.dalredex.fincasysadmin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Computes the app's hash strings, which an OTP SMS must end with for the SMS Retriever to hand
 * it to this app: the first 11 Base64 characters of SHA-256("package signature").
 */
public class AppSignatureHelper extends ContextWrapper {

    public AppSignatureHelper(Context context) {
        super(context);
    }

    /**
     * One hash string per signing certificate. The list is empty when the package lookup or
     * SHA-256 is unavailable.
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();
        try {
            Signature[] signatures = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // An unsigned package (as on a test host) has none.
            for (Signature signature : signatures == null ? new Signature[0] : signatures) {
                appCodes.add(hash(getPackageName(), signature.toCharsString()));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            Log.e("AppSignatureHelper", "Unable to find the app's signature", e);
        }
        return appCodes;
    }

    private static String hash(String packageName, String signature) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // Package name and signature string joined by one space, as in "com.dalredex.fincasysadmin
        // <signature chars>".
        digest.update((packageName + " " + signature).getBytes(StandardCharsets.UTF_8));
        // Nine bytes (72 bits) encode to exactly twelve Base64 characters with no padding; the
        // substring keeps the first eleven.
        byte[] hash = Arrays.copyOfRange(digest.digest(), 0, 9);
        return Base64.encodeToString(hash, Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11);
    }
}
