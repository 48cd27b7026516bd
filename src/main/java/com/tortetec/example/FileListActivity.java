/*
 * Lists a camera's photos and videos, fetched over HTTP, in a grid. A tap either opens the item in
 * a viewer or marks it, and marked items can be downloaded to local folders or deleted on the
 * camera. onResume calls initAllList, which fetches the listing on a worker thread and refills the
 * shared lists on the UI thread; the adapter reads listAll and listSelect directly. The static
 * pbMode and the three-state selectAllChoose decide what a tap does, and a long press also enters
 * marking. Downloads run in DownloadFileFromURL behind a managed progress dialog, while deletes
 * run on a plain thread that posts each list removal back to the UI thread.
 */
package com.tortetec.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilor.supremo.R;
import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;
import com.dorderex.supremo.CameraApplication;
import com.dorderex.supremo.entity.FileEntity;
import com.dorderex.supremo.entity.SendCmdParseEntity;
import com.dorderex.supremo.util.MyResources;
import com.dorderex.supremo.util.WriteLogToDevice;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FileListActivity extends Activity {
    private static final String TAG = "FileListActivity";
    private FileListActivity mContext;
    private ImageView deletePhotoBtn = null;
    private ImageView downPhotoBtn = null;
    private ImageView editToggle = null;
    public static boolean isFileList;

    private GridView photoWall;
    private TextView totalNumText;
    private MovieListAdapter adapter;
    /**
     * Grid positions index listAll, which holds every photo first and then every video, so a
     * photo's position in listAll equals its index in listPhoto.
     */
    private List<FileEntity> listAll;
    private List<FileEntity> listPhoto;
    private List<FileEntity> listVideo;
    /**
     * Entities marked for download or delete. contains and remove match them by FileEntity
     * equality against listAll entries.
     */
    private List<FileEntity> listSelect;
    private Resources res;

    /**
     * MODE_PLAYBACK makes a tap open the file; MODE_OPERATION makes a tap toggle its mark.
     */
    public static final int MODE_PLAYBACK = 1;
    public static final int MODE_OPERATION = 2;
    public static int pbMode = MODE_PLAYBACK;
    private ProgressDialog pDialog;

    /* Progress dialog type (0 - for Horizontal progress bar) */
    public static final int progress_bar_type = 0;
    /**
     * Toggle state: 0 is not marking, 1 is marking with nothing bulk-selected, and 2 is all
     * selected. Each editToggle tap moves it 0→1→2→0.
     */
    int selectAllChoose = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_list1);
        mContext = this;
        CameraApplication.getInstance().addActivity(this);

        RelativeLayout app_bg = (RelativeLayout) findViewById(R.id.app_bg);
        app_bg.setBackgroundDrawable(getResources().getDrawable(CameraApplication.BgColor));

        ImageView title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter shares these list objects. They are only cleared and refilled, on the UI
        // thread, never reassigned, or the adapter would keep showing the old lists.
        listAll = new ArrayList<FileEntity>();
        listPhoto = new ArrayList<FileEntity>();
        listVideo = new ArrayList<FileEntity>();
        listSelect = new ArrayList<FileEntity>();
        res = getResources();
        totalNumText = (TextView) findViewById(R.id.totalNumText);
        downPhotoBtn = (ImageView) findViewById(R.id.downPhoto);
        // The field deletePhotoBtn holds the view with id editToggle, and the field editToggle
        // holds the view with id select_all; every listener below is bound by field.
        deletePhotoBtn = (ImageView) findViewById(R.id.editToggle);
        editToggle = (ImageView) findViewById(R.id.select_all);
        initSetup();
    }

    /**
     * Runs once from onCreate, after the lists exist, because the adapter keeps these list
     * references and is never handed new ones.
     */
    private void initSetup() {
        setLoading(false);
        photoWall = (GridView) findViewById(R.id.photo_wall);
        adapter = new MovieListAdapter(mContext, listAll, listSelect);
        photoWall.setAdapter(adapter);

        photoWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (pbMode == MODE_OPERATION) {
                    markView(v, position);
                } else {
                    // The type is chosen from the name with Util.isContainExactWord. A name
                    // matching neither the photo words nor the video words opens nothing.
                    FileEntity file = listAll.get(position);
                    if (Util.isContainExactWord(file.getName(), "JPG")
                            || Util.isContainExactWord(file.getName(), "jpg")) {
                        Intent intent = new Intent(FileListActivity.this, GalleryActivity.class);
                        Bundle bundle = new Bundle();
                        // The cast works because ArrayList is Serializable. The position sent is
                        // the listAll index, which also indexes listPhoto because photos come
                        // first: with 3 photos and 2 videos, tapping the third photo sends 2,
                        // which is listPhoto index 2.
                        bundle.putSerializable("listData", (Serializable) listPhoto);
                        bundle.putString("name", file.getName());
                        bundle.putString("url", file.getUrl());
                        bundle.putInt("position", position);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (Util.isContainExactWord(file.getName(), "MP4") || Util.isContainExactWord(file.getName(), "mp4")
                            || Util.isContainExactWord(file.getName(), "MOV")) {
                        Intent intent = new Intent(FileListActivity.this, VideoViewBuffer.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("titlename", file.getName());
                        bundle.putString("url", file.getUrl());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });

        // Enters marking the same way as toggle state 0 but keeps listSelect as it is, then marks
        // the pressed item. Returning true consumes the long press, so the item click listener
        // does not also run.
        photoWall.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                pbMode = MODE_OPERATION;
                // getTouchables covers only views currently attached to the grid, so rows scrolled
                // out of view are not restyled here.
                ArrayList<View> visibleView = photoWall.getTouchables();
                editToggle.setImageResource(R.drawable.select_all);
                for (int ii = 0; ii < visibleView.size(); ii++) {
                    visibleView.get(ii).findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_unconfirm);
                    visibleView.get(ii).findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
                    visibleView.get(ii).findViewById(R.id.photo_bg).setVisibility(View.GONE);
                }
                selectAllChoose = 1;
                // The string resource holds $1$ for the selected count and $2$ for the total, so 1
                // marked out of 5 replaces them with 1 and 5.
                CharSequence cs = res.getString(R.string.gallery_selection_count)
                        .replace("$1$", String.valueOf(listSelect.size()))
                        .replace("$2$", String.valueOf(listAll.size()));

                totalNumText.setVisibility(View.VISIBLE);
                totalNumText.setText(cs);

                markView(arg1, arg2);
                return true;
            }
        });

        editToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pbMode = MODE_OPERATION;
                ArrayList<View> visibleView = photoWall.getTouchables();
                // Cleared before the switch on every tap. State 1 refills it with every entry,
                // while states 0 and 2 leave it empty.
                listSelect.clear();
                switch (selectAllChoose) {
                    case 0: // enter selection mode
                        editToggle.setImageResource(R.drawable.select_all);
                        for (int ii = 0; ii < visibleView.size(); ii++) {
                            visibleView.get(ii).findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_unconfirm);
                            visibleView.get(ii).findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
                            visibleView.get(ii).findViewById(R.id.photo_bg).setVisibility(View.GONE);
                        }
                        selectAllChoose = 1;

                        CharSequence cs = res.getString(R.string.gallery_selection_count)
                                .replace("$1$", String.valueOf(listSelect.size()))
                                .replace("$2$", String.valueOf(listAll.size()));

                        totalNumText.setVisibility(View.VISIBLE);
                        totalNumText.setText(cs);
                        break;
                    case 1:  // select all
                        editToggle.setImageResource(R.drawable.select_cancle);
                        for (int ii = 0; ii < visibleView.size(); ii++) {
                            visibleView.get(ii).findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_confirm);
                            visibleView.get(ii).findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
                            visibleView.get(ii).findViewById(R.id.photo_bg).setVisibility(View.VISIBLE);
                        }

                        // Selecting all copies every listAll entry, including those whose rows are
                        // not on screen.
                        listSelect.addAll(listAll);
                        selectAllChoose = 2;
                        cs = res.getString(R.string.gallery_selection_count)
                                .replace("$1$", String.valueOf(listSelect.size()))
                                .replace("$2$", String.valueOf(listAll.size()));

                        totalNumText.setVisibility(View.VISIBLE);
                        totalNumText.setText(cs);
                        break;
                    case 2:  // leave selection mode
                        // Going back to playback resets pbMode, so the next tap opens a file
                        // instead of marking it.
                        pbMode = MODE_PLAYBACK;
                        editToggle.setImageResource(R.drawable.ic_select);
                        for (int ii = 0; ii < visibleView.size(); ii++) {
                            visibleView.get(ii).findViewById(R.id.edit_icon).setVisibility(View.GONE);
                            visibleView.get(ii).findViewById(R.id.photo_bg).setVisibility(View.GONE);
                        }
                        selectAllChoose = 0;

                        totalNumText.setVisibility(View.GONE);
                        break;
                }
                // Rebinds every row through the adapter, including rows that getTouchables did not
                // return.
                adapter.notifyDataSetChanged();
            }
        });

        downPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The task receives a copy of listSelect, which taps may change while it runs.
                if (listSelect.isEmpty()) {
                    Toast.makeText(mContext, R.string.gallery_no_file_selected, Toast.LENGTH_SHORT).show();
                } else {
                    new DownloadFileFromURL().execute(new ArrayList<FileEntity>(listSelect));
                }
            }
        });

        deletePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // In playback mode no dialog opens; a toast only says why nothing can be deleted.
                WriteLogToDevice.writeLog("[Normal] -- PbMainActivity: ", "press deletePhotoBtn......");
                if (pbMode == MODE_PLAYBACK) {
                    if (listAll.size() <= 0) {
                        Toast.makeText(mContext, R.string.gallery_no_image, Toast.LENGTH_SHORT).show();
                    } else if (listSelect.isEmpty()) {
                        Toast.makeText(mContext, R.string.gallery_no_file_selected, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (listSelect == null || listSelect.isEmpty()) {
                        Toast.makeText(mContext, R.string.gallery_no_file_selected, Toast.LENGTH_SHORT).show();
                    } else {
                        showDeleteDialog();
                    }
                }
            }
        });

    }

    /**
     * Asks for confirmation, then sends a delete command for each selected file from a worker
     * thread. Every removal from the shared lists is posted to the UI thread, so the lists change
     * only where the adapter reads them. The final runnable is posted after all per-file runnables
     * and so runs after them.
     */
    private void showDeleteDialog() {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.hint_edit)
                .setMessage(R.string.msg_delete_file)
                .setPositiveButton(R.string.setting_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setLoading(true);
                        // The thread deletes a copy of the selection, which taps may change meanwhile.
                        final List<FileEntity> selected = new ArrayList<FileEntity>(listSelect);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < selected.size(); i++) {
                                    final FileEntity entity = selected.get(i);
                                    String encodedurl = null;
                                    try {
                                        // The camera path is sent as a query parameter, so it is
                                        // URL-encoded first, here as ISO-8859-1.
                                        encodedurl = URLEncoder.encode(entity.getPath(), "ISO-8859-1");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=4003&str=" + encodedurl, 4003);
                                    ParseResult p = SendCmdParseEntity.qryResult(json);
                                    // The ack is only logged. The entity is removed from the local
                                    // lists whatever the camera answers.
                                    String ack = null;
                                    if (p != null) {
                                        ack = p.getStatus();
                                    }
                                    Log.e(TAG, "delFileFromUrl ack = " + ack);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Photos are told apart by the path containing JPG or
                                            // jpg; anything else is removed from listVideo.
                                            // Removing an entity a list does not hold just returns
                                            // false.
                                            if (entity.getPath().contains("JPG")
                                                    || entity.getPath().contains("jpg")) {
                                                listPhoto.remove(entity);
                                            } else {
                                                listVideo.remove(entity);
                                            }
                                            listAll.remove(entity);
                                        }
                                    });
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Emptied only after all removals, because the loop worked
                                        // on its own copy of the selection.
                                        listSelect.clear();
                                        setLoading(false);
                                        Toast.makeText(mContext, MyResources.getString(mContext, R.string.deleted), 100).show();

                                        cancelMarkView();
                                        // Leaves the screen in marking mode with nothing selected,
                                        // matching toggle state 1, so the next toggle tap selects
                                        // all.
                                        editToggle.setImageResource(R.drawable.select_all);
                                        selectAllChoose = 1;

                                        CharSequence cs = res.getString(R.string.gallery_selection_count).replace("$1$", String.valueOf(listSelect.size()))
                                                .replace("$2$", String.valueOf(listAll.size()));

                                        totalNumText.setVisibility(View.VISIBLE);
                                        totalNumText.setText(cs);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }).start();
                    }
                })
                .setNegativeButton(R.string.setting_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Flips the entry at listAll index idx in or out of listSelect and restyles row view v to
     * match, then refreshes the count. For example, marking a third item while two of five are
     * marked shows 3 of 5. The count is hidden once the selection is empty.
     */
    private void markView(View v, int idx) {
        FileEntity entity = listAll.get(idx);
        if (listSelect.contains(entity)) {
            v.findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_unconfirm);
            v.findViewById(R.id.photo_bg).setVisibility(View.GONE);
            listSelect.remove(listAll.get(idx));

        } else {
            v.findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_confirm);
            v.findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
            v.findViewById(R.id.photo_bg).setVisibility(View.VISIBLE);
            listSelect.add(listAll.get(idx));

        }

        CharSequence cs = res.getString(R.string.gallery_selection_count).replace("$1$", String.valueOf(listSelect.size()))
                .replace("$2$", String.valueOf(listAll.size()));

        totalNumText.setText(cs);
        totalNumText.setVisibility(View.VISIBLE);
        if (listSelect.size() == 0) {
            totalNumText.setVisibility(View.GONE);
        }
    }

    /**
     * Each selected entity's listAll index is boxed to an Integer and matched by equals against
     * view tags. Rows not found, such as those scrolled off, give null and are skipped. The parent
     * of the tagged image is the row whose mark and overlay are hidden.
     */
    private void cancelMarkView() {
        for (int i = 0; i < listSelect.size(); i++) {
            int pos = listAll.indexOf(listSelect.get(i));
            Log.e("", "cancelMarkView pos = " + pos);
            final ImageView selectImageView = (ImageView) photoWall.findViewWithTag(pos);
            if (selectImageView != null) {
                final View selectView = (View) selectImageView.getParent();
                if (selectView != null) {
                    selectView.findViewById(R.id.edit_icon).setVisibility(View.GONE);
                    selectView.findViewById(R.id.photo_bg).setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        isFileList = true;
        // The listing is fetched again on every resume, which also drops any selection, since
        // initAllList clears listSelect.
        initAllList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pbMode is static, so it is reset here, with the toggle, to keep a new or resumed screen
        // from starting in selection mode.
        pbMode = MODE_PLAYBACK;
        selectAllChoose = 0;
        editToggle.setImageResource(R.drawable.ic_select);
        totalNumText.setVisibility(View.GONE);
    }


    /**
     * Shows the loading panel, sends two commands on a worker thread, and ignores the first
     * command's reply. The second reply is parsed into file items. Parsing stays off the UI
     * thread, and all list changes are posted back to it.
     */
    private void initAllList() {
        setLoading(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3001&par=2", 3001);
                String json1 = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3015", 3015);

                /* Parse file list result to an array list */
                final ParseResult result = SendCmdParseEntity.qryFileListResult(json1);
                // The lists behind the adapter are refilled on the UI thread, where the grid reads them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listPhoto.clear();
                        listVideo.clear();
                        listAll.clear();
                        // Cleared with the others so the selection never refers to entities from
                        // an earlier listing.
                        listSelect.clear();

                        // A null result or item list leaves all lists empty, so the grid shows
                        // nothing while the loading panel still hides.
                        if (result != null && result.getFileItemList() != null) {
                            for (int i = 0; i < result.getFileItemList().size(); i++) {
                                FileEntity newsData = new FileEntity();
                                // A name must both end in a listed extension and pass
                                // isContainExactWord to be kept. Any other entry is skipped
                                // without being added to any list.
                                if (result.getFileItemList().get(i).NAME.endsWith("JPG")
                                        || result.getFileItemList().get(i).NAME.endsWith("jpg")) {
                                    if ((Util.isContainExactWord(result.getFileItemList().get(i).NAME, "JPG")
                                            || Util.isContainExactWord(result.getFileItemList().get(i).NAME, "jpg"))) {
                                        newsData.setUrl(result.getFileItemList().get(i).FPATH
                                                .replace("A:", "http://" + Util.getDeviceIP()).replace("\\", "/"));
                                        newsData.setName(result.getFileItemList().get(i).NAME);
                                        newsData.setPath(result.getFileItemList().get(i).FPATH);
                                        newsData.setTime(result.getFileItemList().get(i).TIME);
                                        listPhoto.add(newsData);
                                    }
                                } else if (result.getFileItemList().get(i).NAME.endsWith("MP4")
                                        || result.getFileItemList().get(i).NAME.endsWith("mp4")
                                        || result.getFileItemList().get(i).NAME.endsWith("MOV")
                                        ) {
                                    if (Util.isContainExactWord(result.getFileItemList().get(i).NAME, "MP4")
                                            || Util.isContainExactWord(result.getFileItemList().get(i).NAME, "mp4")
                                            || Util.isContainExactWord(result.getFileItemList().get(i).NAME, "MOV")) {
                                        newsData.setUrl(result.getFileItemList().get(i).FPATH
                                                .replace("A:", "http://" + Util.getDeviceIP()).replace("\\", "/"));
                                        newsData.setName(result.getFileItemList().get(i).NAME);
                                        newsData.setPath(result.getFileItemList().get(i).FPATH);
                                        newsData.setTime(result.getFileItemList().get(i).TIME);
                                        listVideo.add(newsData);
                                    }
                                }
                            }
                            // Photos go before videos. The gallery position passed on a tap
                            // depends on this order.
                            listAll.addAll(listPhoto);
                            listAll.addAll(listVideo);

                        }

                        setLoading(false);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }


    /**
     * Downloads each entity in list order into the photo or movie folder. Progress goes to the
     * dialog shown in onPreExecute, and at the end the media scanner is told about all new files.
     * An exception from any file ends the loop, so later files and the scan are skipped and the
     * dialog is still dismissed.
     */
    class DownloadFileFromURL extends AsyncTask<List<FileEntity>, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(progress_bar_type);
        }

        @Override
        protected String doInBackground(List<FileEntity>... params) {
            int count;
            try {
                List<FileEntity> entities = params[0];
                // Collects local paths in download order for the media scan.
                String[] fileArr = new String[entities.size()];
                for (int i = 0; i < entities.size(); i++) {
                    FileEntity entity = entities.get(i);
                    String file_name = entity.getName();
                    URL url = new URL(entity.getUrl());
                    String localPath;
                    if (Util.isContainExactWord(file_name, "JPG") || Util.isContainExactWord(file_name, "jpg")) {
                        // The target path is checked so that a file name from the camera cannot
                        // point outside the local folder.
                        localPath = resolveLocalPath(Util.local_photo_path, file_name);
                    } else {
                        localPath = resolveLocalPath(Util.local_movie_path, file_name);
                    }
                    // The first connection only reads the length and then closes its stream; the
                    // data itself comes from a second request made by openStream.
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    // getting file length
                    int lengthOfFile = connection.getContentLength();
                    connection.getInputStream().close();
                    // input stream to read file - with 8k buffer
                    InputStream input = new BufferedInputStream(url.openStream(), 8192);
                    OutputStream output;
                    fileArr[i] = localPath;
                    output = new FileOutputStream(localPath);
                    byte data[] = new byte[1024];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress, only when the length is known
                        if (lengthOfFile > 0) {
                            // total is a long, so total*100 does not overflow int. Example: 512000
                            // of 1024000 bytes gives 50. The file index and count are also sent,
                            // but onProgressUpdate reads only the first value.
                            publishProgress("" + (int) ((total * 100) / lengthOfFile), i + "", entities.size() + "");
                        }
                        // writing data to file
                        output.write(data, 0, count);
                    }
                    // flushing output
                    output.flush();
                    // closing streams
                    output.close();
                    input.close();
                }
                MediaScannerConnection.scanFile(getApplicationContext(), fileArr, null, null);

            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.e("Error: ", "" + e.getMessage());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e("Error: ", "" + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Error: ", "" + e.getMessage());
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Only the percentage is used; the dialog's maximum is 100.
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }


        @Override
        protected void onPostExecute(String file_url) {
            // Runs whether the loop finished or stopped on an exception, since doInBackground
            // returns null either way.
            dismissDialog(progress_bar_type);
        }
    }

    /**
     * Activity.showDialog calls this only the first time an id is shown and reuses the cached
     * dialog after that. pDialog is therefore set once here, and onProgressUpdate relies on
     * onPreExecute having shown it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type: // we set this to 0
                pDialog = new ProgressDialog(this);
                pDialog.setMessage(Util.getString(mContext, R.string.down_wait));
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(false);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    /**
     * Joins baseDir and fileName and canonicalizes both. A target not under the canonical base
     * throws IOException; for example, ../x.jpg resolves above baseDir. The joined path, not the
     * canonical one, is returned.
     */
    private static String resolveLocalPath(String baseDir, String fileName) throws IOException {
        String path = baseDir + "/" + fileName;
        String base = new File(baseDir + "/").getCanonicalPath();
        // The trailing separator keeps a sibling folder from passing the prefix test, so base
        // /a/photo does not accept /a/photos/x.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        String target = new File(path).getCanonicalPath();
        if (!target.startsWith(base)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return path;
    }

    /**
     * Every caller shown runs on the UI thread, either directly or through runOnUiThread, as view
     * changes require.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        }
    }
}
