/*
 * Shows the non-hidden entries of the app's file folder (AppUtils.FILE_PATH) as a list, with
 * directories first, and lets the user delete an entry or pick one. The constructor builds the
 * view, loads the list and wires the back button, and refreshFileList rebuilds the list again
 * after each delete. Tapping a row opens a SyncedSettingDialog, and only its confirm button passes
 * the file's absolute path to the FileClickListener and closes this dialog. FileAdapter draws rows
 * from a sorted array snapshot, so file system changes appear only after the next refresh.
 */
package com.cyvotra.gsound.ui.diglog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.ListViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.utils.AppUtils;
import com.cyvotra.gsound.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

public class OpenFileDialog extends Dialog {
    private Context mContext;
    private String TAG = "SceneSelectDialog";
    /**
     * Receives the chosen path; while it is null, tapping a row does nothing.
     */
    private FileClickListener fileClickListener;

    public OpenFileDialog(Context context) {
        super(context, R.style.AppDialog);
        this.mContext = context;
        // Order matters: refreshFileList uses fileListView and filePathStack, which only
        // initUI assigns.
        initUI();
        refreshFileList();
        initEvent();
    }

    public void setFileClickListener(FileClickListener fileClickListener) {
        this.fileClickListener = fileClickListener;
    }

    public void closeFileDialog() {
        this.dismiss();
    }

    private ListViewCompat fileListView = null;
    /**
     * Each refresh pushes the base folder's absolute path onto it.
     */
    private Stack<String> filePathStack = null;

    private AdapterView.OnItemClickListener fileListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's array is in the same order as the rows, so the position maps straight
            // to the File shown.
            File clickFile = (File) fileListView.getAdapter().getItem(position);
            LogUtil.d(TAG, "点击了文件:" + clickFile.getAbsoluteFile());
            if (fileClickListener != null) {
                // A confirmation dialog stands between the tap and the callback; its cancel button
                // only dismisses it and leaves this file list open.
                SyncedSettingDialog dialog = new SyncedSettingDialog(mContext);
                dialog.setOnClickListener(new SyncedSettingDialog.OnDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        // Confirm dismisses the confirmation first, then hands over the absolute
                        // path, then closes this file list.
                        fileClickListener.fileClick(clickFile.getAbsolutePath());
                        closeFileDialog();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    };


    private void refreshFileList() {
        // Creates the folder if it is missing; mkdir makes only the last level, so when a parent
        // is missing it fails and the list comes out empty.
        File baseRoot = new File(AppUtils.FILE_PATH);
        if (!baseRoot.exists()) {
            baseRoot.mkdir();
        }
        // listFiles returns null unless baseRoot is a readable directory; the list is then empty.
        File[] files = baseRoot.listFiles();
        if (files == null) {
            files = new File[0];
        }
        List<File> fileList = new ArrayList<File>();
        for (File f : files) {
            // Hidden entries, which on Android are names starting with a dot, are left out.
            if (!f.isHidden())
                fileList.add(f);
        }
        files = fileList.toArray(new File[fileList.size()]);
        Arrays.sort(files, COMPARATOR);
        FileAdapter fileListAdapter = new FileAdapter(files);
        filePathStack.push(baseRoot.getAbsolutePath());
        fileListView.setAdapter(fileListAdapter);
    }

    private void initUI() {
        setContentView(R.layout.fragment_file_list);
        fileListView = (ListViewCompat) findViewById(R.id.file_list);
        fileListView.setOnItemClickListener(fileListItemClickListener);
        filePathStack = new Stack<String>();
    }

    private void initEvent() {
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Deletes the row's file only if it exists and is readable, and ignores the delete result. It
     * then rebuilds the whole list so positions match the rows again. Deleting a non-empty
     * directory fails, so that entry stays in the list.
     */
    private void onItemTrashClick(int position) {
        final File file = (File) fileListView.getAdapter().getItem(position);
        LogUtil.d(TAG, "file :" + file.getName() + ", is exists ?" + " " + file.exists() + ", canRead ?" + file.canRead());
        if (file.exists() && file.canRead()) {
            file.delete();
        }
        refreshFileList();
    }

    private final FileComparator COMPARATOR = new FileComparator();

    /**
     * Puts directories before files and orders names within each group by String.compareTo, which
     * is case-sensitive. For example, "B.txt" (66) sorts before "a.txt" (97), and a folder "z"
     * still comes before the file "a.txt".
     */
    private class FileComparator implements Comparator<File> {
        public int compare(File f1, File f2) {
            if ((f1.isDirectory() && !f2.isDirectory()) || (!f1.isDirectory() && f2.isDirectory())) {
                return f1.isDirectory() ? -1 : 1;
            } else if (f1.isDirectory() && f2.isDirectory()) {
                return f1.getName().compareTo(f2.getName());
            } else {
                return f1.getName().compareTo(f2.getName());
            }
        }
    }

    private class FileAdapter extends BaseAdapter {
        private File[] files = null;

        public FileAdapter(File[] files) {
            this.files = files;
        }

        public int getCount() {
            return files.length;
        }

        public Object getItem(int position) {
            return files[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled: a reused convertView brings its ViewHolder from the tag, but the
         * views are looked up again and the trash listener is replaced on every bind. This way a
         * recycled row always deletes the file at its current position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_fragment_filelist_item, null);
                viewHolder = new ViewHolder();
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.fileName = (TextView) convertView.findViewById(R.id.file_title);
            viewHolder.trashButton = (ImageView) convertView.findViewById(R.id.trash_button);

            viewHolder.trashButton.setOnClickListener(new ItemClickListener(position));

            viewHolder.fileName.setText(files[position].getName());
            convertView.setTag(viewHolder);
            return convertView;
        }

        private class ViewHolder {
            TextView fileName;
            ImageView trashButton;
        }

    }

    private class ItemClickListener implements View.OnClickListener {
        /**
         * Holds the position captured when getView ran; it is only valid against the array shown
         * at that time.
         */
        int position = -1;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            onItemTrashClick(position);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public interface FileClickListener {
        void fileClick(String path);
    }

}
