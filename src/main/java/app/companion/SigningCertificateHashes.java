/*
 * Computes hex digests of this app's signing certificates with a MessageDigest algorithm, SHA1
 * unless the constructor is given another name. getSignatureHashes reads signatures through
 * PackageManager: signingInfo on API 28 and later, the older signatures field before that. Each
 * non-null signature is hashed and encoded as lowercase hex. Failure to find the package or its
 * signing data returns null instead of a list.
 */
package app.companion;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import com.google.common.io.BaseEncoding;

/**
 * Get the app signing certificate hashes.
 */
public class SigningCertificateHashes {

    private final String hashAlgorithm;
    private final Context context;

    public SigningCertificateHashes(Context context, String... hashAlgorithm) {
        this.context = context;
        // Only the first vararg counts, so new SigningCertificateHashes(ctx) uses "SHA1" and extra
        // names are ignored.
        this.hashAlgorithm = hashAlgorithm.length > 0 ? hashAlgorithm[0] : "SHA1";
    }

    /**
     * Returns the encoded digest of a signature, or null if the algorithm is unavailable.
     */
    private String hash(Signature signature, String algorithm) {
        byte[] cert = signature.toByteArray();
        MessageDigest md;
        String result = null;
        try {
            md = MessageDigest.getInstance(algorithm);
            byte[] certHash = md.digest(cert);
            // Each digest byte becomes two lowercase hex characters, so a 20-byte SHA-1 digest
            // gives 40 characters.
            result = BaseEncoding.base16().lowerCase().encode(certHash);
        } catch (NoSuchAlgorithmException e) {
            // unknown algorithm: no hash
        }
        return result;
    }

    /**
     * Returns a list of signature hashes of multiple signatures, skipping null entries.
     */
    private List hashSignatures(Signature[] signatures, String algorithm) {
        // Null signatures are skipped, but a null hash from an unavailable algorithm is still
        // added. The list length therefore equals the number of non-null signatures.
        List list = new ArrayList();
        for (Signature signature : signatures) {
            if (signature != null) {
                String sigHash = hash(signature, algorithm);
                list.add(sigHash);
            }
        }
        return list;
    }

    /**
     * Returns the hashes of the signing certificates of this app, or null if unavailable.
     */
    public List<String> getSignatureHashes() {
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        List signatureHashList = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // since API Level 28
                info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                if ((info == null) || (info.signingInfo == null)) {
                    return null;
                }
                // With multiple signers, the current APK signers are hashed. Otherwise the
                // signing-certificate history is hashed, which can hold more than one certificate.
                signatureHashList = info.signingInfo.hasMultipleSigners()
                        ? hashSignatures(info.signingInfo.getApkContentsSigners(), this.hashAlgorithm)
                        : hashSignatures(info.signingInfo.getSigningCertificateHistory(), this.hashAlgorithm);
            } else {
                // deprecated in API Level 28
                info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                // Before API 28, a null or empty array or a null first entry gives null; later
                // null entries are skipped by hashSignatures.
                if ((info == null) || (info.signatures == null) || (info.signatures.length == 0) || (info.signatures[0] == null)) {
                    return null;
                }
                signatureHashList = hashSignatures(info.signatures, this.hashAlgorithm);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name also yields null, which callers must handle like missing
            // signing data.
            return null;
        }
        return signatureHashList;
    }
}
