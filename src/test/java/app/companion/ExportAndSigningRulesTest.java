/*
 * Tests two helpers against a Robolectric application prepared by WebRig. The export test copies
 * one temp file of three known bytes through FileExporter. It then reads the copy back under
 * Download/SHM_MOD_Companion of external storage, checking which subfolder and file name it got.
 * The signing test rewrites the package's own signing info before each group of
 * SigningCertificateHashes calls, so each assertion sees only the certificates set just before it.
 */
package app.companion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.google.common.hash.Hashing;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSigningInfo;

/** FileExporter's folder choice and copy names; SigningCertificateHashes' digests. */
@RunWith(RobolectricTestRunner.class)
public class ExportAndSigningRulesTest {
    /**
     * Fresh per test; its constructor signs the package with WebRig.CERT, which sign() below
     * overwrites.
     */
    private WebRig rig;
    /**
     * Temp file whose three bytes every export must reproduce; the name handed to the exporter is
     * passed separately, so this one source serves all cases.
     */
    private File source;

    @Before
    public void setUp() throws Exception {
        rig = new WebRig();
        source = File.createTempFile("download", ".apk");
        // These bytes are the ones export() compares each copy against.
        Files.write(source.toPath(), new byte[]{7, 8, 9});
    }

    @After
    public void tearDown() {
        rig.close();
    }

    /**
     * Exports source under the given name, then checks the copy's bytes at the expected path
     * relative to the export root; the /any/ parent never shows up in that path.
     */
    private void export(String name, String subDir, String expected) throws Exception {
        assertTrue(FileExporter.exportFile(rig.app, source, new File("/any/" + name), subDir));
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(rig.file("Download/SHM_MOD_Companion/" + expected).toPath()));
    }

    @Test
    public void exportFolderAndCopyNames() throws Exception {
        // A name ending in phone.apk is expected in the phone folder.
        export("companion-phone.apk", "", "phone/companion-phone.apk");
        // Case is ignored when matching, yet the copy is expected to end in lower-case .apk while
        // the rest of the name keeps its case.
        export("Companion-PHONE.APK", "", "phone/Companion-PHONE.apk");
        export("phone-watch.apk", "", "watch/phone-watch.apk"); // "phone" without the dot
        // A non-empty subDir replaces the phone/watch choice with that folder.
        export("notes.apk", "docs", "docs/notes.apk");
        // a name already in the target folder gets the first free "(n)-" prefix
        // (its base folder is fixed when the class loads, in whichever test loads it first)
        Field baseDir = FileExporter.class.getDeclaredField("baseDir");
        baseDir.setAccessible(true);
        // Reading the static field gives the export root actually in use, so the blocking files
        // below land where the exporter looks.
        File watch = new File((String) baseDir.get(null), "watch");
        watch.mkdirs();
        new File(watch, "tizen-watch.apk").createNewFile();
        new File(watch, "(1)-tizen-watch.apk").createNewFile();
        // With tizen-watch.apk and (1)-tizen-watch.apk both present, the copy is expected as
        // (2)-tizen-watch.apk.
        export("tizen-watch.apk", "", "watch/(2)-tizen-watch.apk");
    }

    private void sign(Signature[] current, Signature[] past) {
        // Edits the package info the shadow package manager returns for this app, so the next
        // SigningCertificateHashes sees it.
        PackageInfo own = shadowOf(rig.app.getPackageManager()).getInternalMutablePackageInfo(rig.app.getPackageName());
        // A null current array clears signingInfo entirely, which is the case where
        // getSignatureHashes returns null.
        own.signingInfo = current == null ? null : Shadow.newInstanceOf(SigningInfo.class);
        if (current == null) return;
        ((ShadowSigningInfo) Shadow.extract(own.signingInfo)).setSignatures(current);
        ((ShadowSigningInfo) Shadow.extract(own.signingInfo)).setPastSigningCertificates(past);
    }

    /**
     * Lower-case hex of the SHA-1 digest, the form the hashes are compared in.
     */
    private static String sha1(byte[] cert) {
        return Hashing.sha1().hashBytes(cert).toString();
    }

    @Test
    public void signingCertificateHashes() {
        // Three distinct two-byte certificates, so each digest in a result can be told apart.
        byte[] old = {1, 1}, current = {2, 2}, second = {3, 3};
        // one signer: the rotation history, original first
        sign(new Signature[]{new Signature(current)}, new Signature[]{new Signature(old), new Signature(current)});
        // With one current signer the result follows the past signing certificates: two entries,
        // oldest first, each as hex SHA-1.
        assertEquals(Arrays.asList(sha1(old), sha1(current)), new SigningCertificateHashes(rig.app).getSignatureHashes());
        // The algorithm name picks the digest; only the first entry, the oldest certificate, is
        // checked here.
        assertEquals(Hashing.sha256().hashBytes(old).toString(), new SigningCertificateHashes(rig.app, "SHA-256").getSignatureHashes().get(0));
        // An unknown algorithm still yields one entry per certificate, each null, instead of
        // throwing.
        assertEquals(Arrays.asList(null, null), new SigningCertificateHashes(rig.app, "NO-SUCH").getSignatureHashes());
        // several signers: the current ones
        sign(new Signature[]{new Signature(current), new Signature(second)}, null);
        // With two current signers the result is the current signatures, hashed in their given
        // order.
        assertEquals(Arrays.asList(sha1(current), sha1(second)), new SigningCertificateHashes(rig.app).getSignatureHashes());
        sign(null, null);
        assertNull(new SigningCertificateHashes(rig.app).getSignatureHashes());
    }
}
