/*
 * Shows the recordings stored on a connected device as a list and lets the user rename, delete or
 * download one of them. The list travels over the app's socket: startGetSessionFileList writes a
 * request, and the reply reaches update() as a GOTFILELIST notification from the application's
 * observable, which this fragment hears only between onResume and onPause. update() parses the
 * numbered entries into FileInfo objects and passes them to the UI thread, where showFiles()
 * toggles the empty-state panels and binds a new ItemsAdapter. Tapping a row stores its path in
 * mSelectedFilePath and opens a picker whose choice calls renameFile, deleteFile or downloadFile;
 * rename and delete ask for the list again one second later.
 */
package com.ixronia.screencam;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bigkoo.pickerview.OptionsPickerView;
import com.ixronia.screencam.alertdialog.AlertInput;
import com.ixronia.screencam.alertdialog.AlertOKCancel;
import com.ixronia.screencam.utils.EXNumber;
import com.ixronia.screencam.utils.EXObservable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class HomeFragmentFiles extends Fragment implements Observer {
    private View contentView;
    public HomeFragmentHome mParent;
    private LinearLayout mLinerLayoutNoStorageDevice;
    private LinearLayout mLinerLayoutNoSavedVideo;
    private ListView mListViewFiles;
    /**
     * Full path of the row last tapped. It is set in the item click handler just before the picker
     * opens, and all three actions read it, so it is null until a row has been tapped.
     */
    private String mSelectedFilePath;
    /**
     * One parsed list entry. Every field holds the text from the reply, except date, which is
     * formatted on this side from a millisecond timestamp.
     */
    class FileInfo {
        String path;
        String name;
        String date;
        String size;
    }
    /**
     * Backing list shared with the current ItemsAdapter. It is changed only inside the runnable
     * posted to the UI thread, so the adapter never sees a half-filled list.
     */
    private ArrayList<FileInfo> mFilesInfo = new ArrayList<>();
    private ItemsAdapter mItemsAdapter;
    private OptionsPickerView pvOptions;
    /**
     * Picker labels. Their order (rename, delete, download) must match cases 0, 1 and 2 in the
     * select listener, because the picker reports only the index.
     */
    private ArrayList<String> options1Items = new ArrayList<>();

    public HomeFragmentFiles() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment returns null here unless it was given a layout id, so the layout is
        // normally inflated below. contentView is kept because onActivityCreated looks up its
        // views through it.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null){
            contentView = inflater.inflate(R.layout.home_fragment_files, container, false);
        }
        return contentView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These lookups depend on onCreateView having run first and set contentView.
        mLinerLayoutNoStorageDevice = contentView.findViewById(R.id.linerLayoutNoStorageDevice);
        mLinerLayoutNoSavedVideo = contentView.findViewById(R.id.linerLayoutNoSavedVideo);
        mListViewFiles = contentView.findViewById(R.id.listViewFiles);
        // Returning false leaves the touch unconsumed, so the list still scrolls and delivers item
        // clicks.
        mListViewFiles.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // The file list is requested one second after setup. The reply arrives in update() as
        // GOTFILELIST, which is heard only while this fragment is registered as an observer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startGetSessionFileList();
            }
        }, 1000);

        options1Items.add(getString(R.string.rename));
        options1Items.add(getString(R.string.delete));
        options1Items.add(getString(R.string.download));
        // Picker handler for the three-entry menu. With a single column only options1 matters: 0
        // renames, 1 deletes and 2 downloads, and the dialogs for the first two are shown on the
        // UI thread.
        pvOptions = new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                switch (options1) {
                    case 0:
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final AlertInput alertInput =  AlertInput.createDialog(getActivity());
                                alertInput.setText("", getString(R.string.rename), getString(R.string.Cancel), getString(R.string.OK));
                                // The field is prefilled with the last path segment, so
                                // "/rec/clip.mp4" shows as "clip.mp4" and the user edits only the
                                // file name.
                                String[] separated = mSelectedFilePath.split("/");
                                EditText editTextInput = alertInput.findViewById(R.id.editTextInput);
                                editTextInput.setText(separated[separated.length - 1]);
                                alertInput.setOnClickListener(new AlertInput.OnClickListener() {
                                    @Override
                                    public void OnClose2(String strInput) {
                                        EditText editTextInput = alertInput.findViewById(R.id.editTextInput);
                                        // The new name is read back from the edit field rather
                                        // than taken from strInput, and it is passed on without
                                        // any check, even when empty.
                                        String fileName = editTextInput.getText().toString();
                                        renameFile(fileName);
                                    }

                                    @Override
                                    public void OnClose() {
                                    }
                                });
                                alertInput.show();
                            }
                        });
                        break;
                    case 1:
                        // Deleting needs confirmation: deleteFile runs only from OnClose2, while
                        // OnClose does nothing.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertOKCancel aCancel = new AlertOKCancel(getActivity());
                                aCancel.setText(getString(R.string.confirmation), getString(R.string.areyousuretodelete),
                                        getString(R.string.Cancel), getString(R.string.OK));
                                aCancel.setOnClickListener(new AlertOKCancel.OnClickListener() {
                                    @Override
                                    public void OnClose2() {
                                        deleteFile();
                                    }

                                    @Override
                                    public void OnClose() {
                                    }
                                });
                                aCancel.show();
                            }
                        });
                        break;

                    case 2:
                        // Download starts at once, with no dialog, for the path in
                        // mSelectedFilePath.
                        downloadFile();
                        break;

                }
            }
        })
                .setTitleText("")
                .setContentTextSize(20)
                .setDividerColor(0xff00ff00)
                .setSelectOptions(0, 1)
                .setBgColor(0xFF000000)
                .setTitleBgColor(0xFF444444)
                .setTitleColor(0xFFCCCCCC)
                .setCancelColor(0xFFFFFF00)
                .setSubmitColor(0xFFFFFF00)
                .setCancelText(getString(R.string.Cancel))
                .setSubmitText(getString(R.string.OK))
                .setTextColorCenter(0xFFCCCCCC)
                .setBackgroundId(0x66000000)
                .build();

        // Only one list of options is set, which is why the listener reads options1 alone.
        pvOptions.setPicker(options1Items);
    }
    @Override
    public void onResume() {
        // The observer is registered here and removed in onPause. A GOTFILELIST reply that arrives
        // while the fragment is paused is therefore never handled, including the reply to the
        // delayed first request.
        super.onResume();
        ((TheApp)((Activity)getActivity()).getApplication()).exObservable.addObserver(HomeFragmentFiles.this);
    }
    @Override
    public void onPause() {
        // Removing the observer here means update() is not called while the fragment is paused.
        super.onPause();
        ((TheApp)((Activity)getActivity()).getApplication()).exObservable.deleteObserver(HomeFragmentFiles.this);
    }
    @Override
    public void update(Observable o, Object arg) {
        // arg is turned into text and then parsed as a command id. Only four ids have a case.
        int notifyCommandId = EXNumber.toInt(String.valueOf(arg));

        switch (notifyCommandId) {
            // file list received
            case EXObservable.GOTFILELIST:
                String strListFiles = TheApp.mSocketClientService.mListFiles;
                // Entries are numbered from 1. The name tag with suffix 1, 2, and so on is queried
                // until it comes back empty, which ends the list. For example, names under
                // suffixes 1 and 2 and nothing under 3 give two entries. All four fields of an
                // entry share the same suffix.
                int index_files = 1;
                // The list is read here, on the socket's thread, into a list of its own.
                final ArrayList<FileInfo> filesInfo = new ArrayList<>();
                while (true) {
                    String strFileName = TheApp.simpleQueryXML(strListFiles, String.format("%s%d", TheApp.DATA_FILE_NAME_TAG, index_files));
                    if (strFileName.isEmpty())
                        break;
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.name = strFileName;
                    String timeStamp = TheApp.simpleQueryXML(strListFiles, String.format("%s%d", TheApp.DATA_FILE_CREATE_TIME_TAG, index_files));
                    // The create time is read as milliseconds since the epoch and shown in the
                    // device's default time zone. Long.parseLong throws if the value is missing or
                    // not numeric.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(Long.parseLong(timeStamp));
                    fileInfo.date = sdf.format(date);
                    fileInfo.path = TheApp.simpleQueryXML(strListFiles, String.format("%s%d", TheApp.DATA_FILE_FULL_PATH_TAG, index_files));
                    // The size is stored as received but is not shown by the row view.
                    fileInfo.size = TheApp.simpleQueryXML(strListFiles, String.format("%s%d", TheApp.DATA_FILE_SIZE_TAG, index_files));
                    filesInfo.add(fileInfo);
                    index_files++;
                }
                // The adapter holds mFilesInfo itself, so it is refilled in place on the UI
                // thread, just before showFiles attaches a new adapter.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFilesInfo.clear();
                        mFilesInfo.addAll(filesInfo);
                        showFiles();
                    }
                });
                break;

            // device connection states changed
            case EXObservable.CONNECTEDDEVICE:
                // Updates the three status icons in the activity's layout from the projection,
                // storage and keyboard/mouse flags. The panel logic repeats the one in showFiles
                // but leaves the adapter as it is.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TheApp.mProjectionClientStatus) {
                            ((ImageView) getActivity().findViewById(R.id.imageViewIcon5)).setImageResource(R.mipmap.display_device_connected);
                        } else {
                            ((ImageView) getActivity().findViewById(R.id.imageViewIcon5)).setImageResource(R.mipmap.display_device_not_detected);
                        }

                        if (TheApp.mStorageConnectionStatus) {
                            ((ImageView) getActivity().findViewById(R.id.imageViewIcon6)).setImageResource(R.mipmap.storage_device_connected);
                            mLinerLayoutNoStorageDevice.setVisibility(View.INVISIBLE);
                            // The check is based on the list from the last GOTFILELIST, so it can
                            // show files that were received before the storage flag changed.
                            if (mFilesInfo.size() > 0) {
                                mLinerLayoutNoSavedVideo.setVisibility(View.INVISIBLE);
                                mListViewFiles.setVisibility(View.VISIBLE);
                            } else {
                                mLinerLayoutNoSavedVideo.setVisibility(View.VISIBLE);
                                mListViewFiles.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            ((ImageView) getActivity().findViewById(R.id.imageViewIcon6)).setImageResource(R.mipmap.storage_device_not_detected);
                            mLinerLayoutNoStorageDevice.setVisibility(View.VISIBLE);
                            mLinerLayoutNoSavedVideo.setVisibility(View.INVISIBLE);
                            mListViewFiles.setVisibility(View.INVISIBLE);
                        }

                        if (TheApp.mMouseKeyboardConnectionStatus) {
                            ((ImageView) getActivity().findViewById(R.id.imageViewIcon7)).setImageResource(R.mipmap.keyboard_mouse_connected);
                        } else {
                            ((ImageView) getActivity().findViewById(R.id.imageViewIcon7)).setImageResource(R.mipmap.keyboard_mouse_not_detected);
                        }
                    }
                });
                break;
            // download finished
            case EXObservable.DOWNLOADFINISH:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This is a fixed English string, not a string resource.
                        Toast.makeText(getActivity(),"Download Finish", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            // Download progress is accepted and ignored.
            case EXObservable.DOWNLOADINFO:
                break;
        }
    }
    /**
     * Activity.runOnUiThread runs the body at once when it is already on the UI thread, which is
     * the case for the call from update(). The body chooses between three states: no storage
     * device, storage with no files, or storage with the list visible.
     */
    private void showFiles() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TheApp.mStorageConnectionStatus) {
                    mLinerLayoutNoStorageDevice.setVisibility(View.INVISIBLE);
                    if (mFilesInfo.size() > 0) {
                        mLinerLayoutNoSavedVideo.setVisibility(View.INVISIBLE);
                        mListViewFiles.setVisibility(View.VISIBLE);
                    } else {
                        mLinerLayoutNoSavedVideo.setVisibility(View.VISIBLE);
                        mListViewFiles.setVisibility(View.INVISIBLE);
                    }

                } else {
                    mLinerLayoutNoStorageDevice.setVisibility(View.VISIBLE);
                    mLinerLayoutNoSavedVideo.setVisibility(View.INVISIBLE);
                    mListViewFiles.setVisibility(View.INVISIBLE);
                }
                // The empty adapter is attached first, then a new ItemsAdapter over the same
                // mFilesInfo list, so the rows are rebuilt from the refreshed data on every call.
                mListViewFiles.setAdapter(emptyAdpter);

                mItemsAdapter = new ItemsAdapter(getActivity(), mFilesInfo);
                mListViewFiles.setAdapter(mItemsAdapter);

                // The click listener is replaced on each call. It always reads mFilesInfo by
                // position, so it stays valid after the list is refilled.
                mListViewFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // On API 23 and above, a tap without write-storage permission only starts
                        // the permission request and returns. The user has to tap the row again
                        // once permission is granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        0);
                                return;
                            }
                        }
                        mSelectedFilePath = mFilesInfo.get(position).path;
                        pvOptions.show();
                    }
                });
            }
        });
    }

    /**
     * Asks the device for its recording list. The answer comes back as GOTFILELIST.
     */
    private void startGetSessionFileList() {
        // Builds a request that holds only the command tag, starting from an empty string, and
        // writes it through TheApp rather than through the service.
        String strCommand = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_GET_RECORDING_FILE_LIST_TAG);
        TheApp.socketWrite(strCommand.getBytes());
    }
    /**
     * The selected path is stored on the service before the request is written. Completion is
     * reported as DOWNLOADFINISH.
     */
    private void downloadFile() {
        // Each simpleCreateXML call builds on the string returned by the previous call, so the
        // result carries both the command and the file path.
        String strCommand = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_DOWNLOAD_FILE_TAG);
        strCommand = TheApp.simpleCreateXML(strCommand, TheApp.DATA_ORIGINAL_FILE_PATH_NAME_TAG, mSelectedFilePath);
        TheApp.mSocketClientService.mDownFilePath = mSelectedFilePath;
        TheApp.mSocketClientService.socketWrite(strCommand.getBytes());
    }
    private void deleteFile() {
        String strCommand = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_DELETE_FILE_TAG);
        strCommand = TheApp.simpleCreateXML(strCommand, TheApp.DATA_ORIGINAL_FILE_PATH_NAME_TAG, mSelectedFilePath);
        TheApp.mSocketClientService.socketWrite(strCommand.getBytes());
        // The list is requested again one second after the delete is written. This refresh is
        // timed and is not linked to any reply about the delete.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startGetSessionFileList();
            }
        }, 1000);
    }
    private void renameFile(String newName) {
        // The new path keeps every folder of the old path and replaces only the last segment. For
        // example, "/sd/rec/a.mp4" splits into "", "sd", "rec" and "a.mp4"; the loop builds
        // "/sd/rec/", and renaming to "b.mp4" gives "/sd/rec/b.mp4". A path with no slash becomes
        // newName alone.
        String[] separated = mSelectedFilePath.split("/");
        String newFilePath = "";
        for (int i = 0; i < separated.length - 1; i++) {
            newFilePath += separated[i] + "/";
        }
        newFilePath += newName;
        String strCommand = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_RENAME_FILE_TAG);
        strCommand = TheApp.simpleCreateXML(strCommand, TheApp.DATA_ORIGINAL_FILE_PATH_NAME_TAG, mSelectedFilePath);
        strCommand = TheApp.simpleCreateXML(strCommand, TheApp.DATA_NEW_FILE_PATH_NAME_TAG, newFilePath);
        TheApp.mSocketClientService.socketWrite(strCommand.getBytes());

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startGetSessionFileList();
            }
        }, 1000);
    }
    /**
     * Adapter with no rows, so its getView is never called. showFiles attaches it just before
     * attaching the real adapter.
     */
    BaseAdapter emptyAdpter = new BaseAdapter() {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    };

    /**
     * Row renderer for the file list. getView inflates its own row layout, so the layout id passed
     * to super is not used to create rows.
     */
    public static class ItemsAdapter extends ArrayAdapter<FileInfo> {

        private final Context context;

        private final ArrayList<FileInfo> items;

        public HomeFragmentHomeFragment1 mParent;

        public ItemsAdapter(Activity context, ArrayList<FileInfo> items) {
            // Passing items to super makes getCount follow the same list, which is the fragment's
            // mFilesInfo when created from showFiles.
            super(context, R.layout.dm_adapter_new_search, items);
            this.context = context;
            this.items = items;
        }

        /**
         * Caches the row's child views in the view's tag so that recycled rows skip findViewById.
         * pos is set only when the row is first inflated.
         */
        public class ViewHolder {
            int pos;
            ImageView imageViewIcon;
            TextView textViewCap;
            TextView textViewCap2;
            ImageButton imageButtonEdit;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int pos, View view, ViewGroup parent) {
            final ViewHolder holder;
            // A null view means there is no recycled row: a new one is inflated and its holder is
            // attached. Otherwise the holder is read back from the tag.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.adapter_home_fragment_home_fragment1, null, true);

                holder = new ViewHolder();
                holder.pos = pos;

                holder.imageViewIcon = view.findViewById(R.id.imageViewIcon);
                holder.textViewCap = view.findViewById(R.id.textViewCap);
                holder.textViewCap2 = view.findViewById(R.id.textViewCap2);
                holder.imageButtonEdit = view.findViewById(R.id.imageButtonEdit);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The icon depends on the text after the last dot, compared without regard to case.
            // "shot.JPG" gets the image icon and "clip.mp4" the video icon. A name with no dot is
            // compared as a whole, so it gets the video icon unless the name is "jpg".
            final String[] separated = items.get(pos).name.split("\\.");
            if(!separated[separated.length - 1].equalsIgnoreCase("jpg")){
                holder.imageViewIcon.setImageResource(R.mipmap.video_file_icon);
            }else{
                holder.imageViewIcon.setImageResource(R.mipmap.image_file_icon);
            }

            // Only the name and date are shown. holder.imageButtonEdit is looked up but not set up
            // here.
            holder.textViewCap.setText(items.get(pos).name);
            holder.textViewCap2.setText(items.get(pos).date);

            return view;
        }
    }

    public void editFile(int pos) {

    }


    /**
     * Fixes the list's height to the measured sum of its rows. The total is the top and bottom
     * padding, plus every row height, plus the divider height times (rows - 1), plus 20, capped at
     * 400 px. For example, 3 rows of 100 px, no padding and 2 px dividers give 300 + 4 + 20 = 324.
     * Five such rows give 528, which is capped to 400. With no rows the divider term is negative,
     * so no padding and 2 px dividers give 18.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        int iOneViewHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View view = listAdapter.getView(i, null, listView);
            if (view instanceof ViewGroup) {
                // Rows that are ViewGroups get WRAP_CONTENT list params before being measured.
                // measure(0, 0) then uses UNSPECIFIED specs, so each row reports its natural
                // height.
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

            }

            view.measure(0, 0);
            iOneViewHeight = view.getMeasuredHeight();
            totalHeight += iOneViewHeight;
        }

        int iDivideHeight = listView.getDividerHeight() * (listAdapter.getCount() - 1);
        totalHeight += iDivideHeight;

        totalHeight += 20;

        if (totalHeight > 400)
            totalHeight = 400;

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }
}
