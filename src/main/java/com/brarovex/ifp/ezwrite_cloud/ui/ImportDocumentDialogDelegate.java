/*
 * Receives an import's progress range, progress steps, and its finish or cancellation.
 */
package com.brarovex.ifp.ezwrite_cloud.ui;

public interface ImportDocumentDialogDelegate {
    void setProgressMax(int max);
    void setProgress(int progress);
    void onFinished();
    void onCancelled();
}
