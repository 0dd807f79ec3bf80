/*
 * Lists the non-hidden entries of the directory at AppUtils.FILE_PATH, directories first and then
 * by name, and lets the user delete an entry with its trash icon or pick one. A row tap opens a
 * SyncedSettingDialog. On confirm, the entry's absolute path goes to the registered
 * FileClickListener and the activity's back action runs. refreshFileList creates the directory if
 * it is absent, rebuilds the adapter from a fresh listing and pushes the directory path onto
 * filePathStack, so that stack has to exist first. A tap with no listener set does nothing.
 */
package com.cyvotra.gsound.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.ListViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.ui.diglog.SyncedSettingDialog;
import com.cyvotra.gsound.utils.AppUtils;
import com.cyvotra.gsound.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

public class OpenFileFragment extends BaseFragment {
    private static final String TAG = OpenFileFragment.class.getSimpleName();

    private ListViewCompat fileListView = null;

    /**
     * Gains one entry, the listed directory's absolute path, on every refreshFileList call.
     */
    private Stack<String> filePathStack = null;

    /**
     * Resolves the tapped row to its File through the current adapter. The confirm dialog appears
     * only when a FileClickListener is set. Confirm dismisses the dialog, reports the path and
     * then leaves the screen. Cancel only dismisses.
     */
    private AdapterView.OnItemClickListener fileListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            final File clickFile = (File) fileListView.getAdapter().getItem(i);
            LogUtil.d(TAG, "点击了文件:" + clickFile.getAbsoluteFile());
            if (fileClickListener != null) {
                final SyncedSettingDialog dialog = new SyncedSettingDialog(getActivity());
                dialog.setOnClickListener(new SyncedSettingDialog.OnDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        fileClickListener.fileClick(clickFile.getAbsolutePath());

                        // Runs after the listener call, so the receiver has the path before this
                        // screen is left through the activity's back handling.
                        getActivity().onBackPressed();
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

    /**
     * Null until setFileClickListener is called. While it is null, row taps are logged and nothing
     * else happens.
     */
    private FileClickListener fileClickListener;

    public void setFileClickListener(FileClickListener fileClickListener) {
        this.fileClickListener = fileClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_file_list, container, false);
        fileListView = (ListViewCompat) rootView.findViewById(R.id.file_list);
        fileListView.setOnItemClickListener(fileListItemClickListener);
        // The stack must exist before refreshFileList runs, because that call pushes onto
        // it.
        filePathStack = new Stack<String>();
        refreshFileList();
        initEvent();
        return rootView;
    }

    /**
     * The back button pops the fragment manager's back stack, not the activity's back action that
     * a confirmed pick uses.
     */
    private void initEvent() {
        rootView.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Looks the File up by the position captured when its row was bound. It deletes only an entry
     * that exists and is readable, and ignores the boolean from delete(). The list is rebuilt
     * either way, so the rows show what is on disk after the attempt.
     */
    private void onItemTrashClick(int i) {
        File file = (File) fileListView.getAdapter().getItem(i);
        LogUtil.d(TAG, "file :" + file.getName() + ", is exists ? " + file.exists() + ", canRead ?" + file.canRead());
        if (file.exists() && file.canRead()) {
            file.delete();
        }
        refreshFileList();
    }


    /**
     * Lists the directory afresh on every call and replaces the adapter. mkdir creates only the
     * last path level, so if a parent is missing the directory stays absent and the listing below
     * comes back null.
     */
    private void refreshFileList() {
        final File filePath = new File(AppUtils.FILE_PATH);
        if (!filePath.exists()) {
            filePath.mkdir();
        }
        File[] files = filePath.listFiles();
        // listFiles() returns null when the directory cannot be read
        if (files == null) {
            files = new File[0];
        }
        List<File> result = new ArrayList<>();
        // On Android, isHidden is true for names starting with a dot, so entries such as
        // ".nomedia" never reach the list.
        for (File file : files) {
            if (!file.isHidden()) {
                result.add(file);
            }
        }
        files = result.toArray(new File[result.size()]);
        // Example: "b.txt", "music" (a directory) and "a.txt" sort to music, a.txt, b.txt.
        Arrays.sort(files, COMPARATOR);
        // Trash listeners bind positions into this array, so a delete always acts on the listing
        // that was on screen when its row was drawn.
        final FileAdapter adapter = new FileAdapter(files);

        filePathStack.push(filePath.getAbsolutePath());
        fileListView.setAdapter(adapter);
    }

    /**
     * Wraps a fixed array taken at refresh time. A row's id is simply its position.
     */
    private class FileAdapter extends BaseAdapter {
        private File[] files = null;

        public FileAdapter(File[] files) {
            this.files = files;
        }

        @Override
        public int getCount() {
            return files.length;
        }

        @Override
        public Object getItem(int i) {
            return files[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * A recycled row keeps its holder in the view tag, but its children are looked up again
         * and a new trash listener carrying the current position is attached on each bind. That
         * way a recycled row never deletes the entry it showed before. The row is inflated with a
         * null parent.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_fragment_filelist_item, null);
                holder = new ViewHolder();
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.fileName = (TextView) view.findViewById(R.id.file_title);
            holder.trashButton = (ImageView) view.findViewById(R.id.trash_button);
            holder.trashButton.setOnClickListener(new ItemClickListener(i));
            holder.fileName.setText(files[i].getName());
            view.setTag(holder);
            return view;
        }

        private class ViewHolder {
            TextView fileName;
            ImageView trashButton;
        }
    }

    /**
     * Holds one adapter position. The -1 start value is always replaced by the constructor
     * argument.
     */
    private class ItemClickListener implements View.OnClickListener {
        int position = -1;

        public ItemClickListener(int i) {
            this.position = i;
        }

        @Override
        public void onClick(View view) {
            onItemTrashClick(position);
        }
    }

    private final FileComparator COMPARATOR = new FileComparator();

    /**
     * A directory paired with a plain file puts the directory first. Any other pair is ordered by
     * String.compareTo on the names, which compares UTF-16 code units and is case-sensitive, so
     * "Zed" sorts before "alpha".
     */
    private class FileComparator implements Comparator<File> {
        @Override
        public int compare(File file, File file2) {
            if ((file.isDirectory() && !file2.isDirectory()) || (!file.isDirectory() && file2.isDirectory())) {
                return (file.isDirectory()) ? -1 : 1;
            } else if (file.isDirectory() && file2.isDirectory()) {
                return file.getName().compareTo(file2.getName());
            } else {
                return file.getName().compareTo(file2.getName());
            }
        }
    }

    /**
     * Called only after the user confirms the dialog, with the chosen entry's absolute path.
     */
    public interface FileClickListener {
        void fileClick(String path);
    }
}
