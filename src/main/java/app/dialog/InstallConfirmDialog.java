/*
 * Shows an update description with two buttons: confirm hands the stored path and file to
 * Utils.installAPKF and closes the dialog, cancel closes it and ends the process. The three
 * setters only store values. The description is read once, when the views are built, so callers
 * set it before the first show. onStop detaches the listeners and drops the view and data
 * references.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dream.paylogin.R;
import com.linklib.utils.Utils;

import java.io.File;

public class InstallConfirmDialog extends Dialog {
    private Button confirmButton;
    private Button cancelButton;
    private TextView descriptionView;
    private String description;
    private File apkFile;
    private String apkPath;

    private void installApk(View view){
        Utils.installAPKF(getContext(), apkPath, apkFile);
        dismiss();
    }

    /**
     * The dialog is dismissed first, then System.exit(0) ends the whole process with status 0, so
     * nothing after this call runs.
     */
    private void exitApp(View view){
        dismiss();
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirmwindowfordescription);
        confirmButton = findViewById(R.id.ok);
        cancelButton = findViewById(R.id.cancel);
        descriptionView = findViewById(R.id.updateDes);
        // Only this line reads the description, so a setDescription call made after the dialog was
        // first shown does not change the text.
        descriptionView.setText(description);
        confirmButton.setOnClickListener(v-> installApk(v));
        cancelButton.setOnClickListener(v-> exitApp(v));
    }

    @Override
    protected void onStop() {
        // Removing the lambdas and nulling the views breaks the links from the views back to this
        // dialog, so they can be collected after it stops.
        confirmButton.setOnClickListener(null);
        cancelButton.setOnClickListener(null);
        descriptionView.setText(null);
        confirmButton = null;
        cancelButton = null;
        apkFile = null;
        descriptionView = null;
        description = null;
        super.onStop();
    }

    public InstallConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setApkFile(File apkFile) {
        this.apkFile = apkFile;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }
}
