/*
 * Passes a file-copy outcome to the owner fragment: a copied file goes to its APK installer, and
 * an error message appears as a short toast.
 */
package app.beta;

import android.widget.Toast;

import app.companion.UriFileCopier;

import java.io.File;

class DownloadCallbackAdapter implements UriFileCopier.FileCopyCallback
{
    final WatchTabFragment owner;
    DownloadCallbackAdapter(WatchTabFragment owner) { this.owner = owner; }
    @Override public void onSuccess(File result)
    {
        owner.installApkFile(result);
    }
    @Override public void onError(String error)
    {
        Toast.makeText(owner.context, error, Toast.LENGTH_SHORT).show();
    }
}
