/*
 * Downloads a PDF from a link passed in the fragment arguments and shows it once the download
 * finishes. getInstance stores the link, onCreate reads it back, and onCreateView binds the views,
 * then creates and starts a download task. The task's listener moves the progress bar, swaps it
 * for the PDF view on completion, or hides it and reports an error on failure. onDestroyView
 * pauses the task when the view is torn down.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.joanzapata.pdfview.PDFView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.util.ErrorHandler;

public class InstructionFragment extends UFragment {
    private static final String LINK_KEY = "link";

    PDFView mPdfView;

    String mUrl;

    ProgressBar mProgressView;

    BaseDownloadTask mDownloadTask;

    // Required empty public constructor
    public InstructionFragment() {
    }

    /**
     * The link is stored under LINK_KEY. A fragment built any other way has no arguments bundle,
     * so the read in onCreate would fail.
     */
    public static InstructionFragment getInstance(String link){
        InstructionFragment instance = new InstructionFragment();
        Bundle args = new Bundle();
        args.putString(LINK_KEY, link);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrl = getArguments().getString(LINK_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.f_instructions_fragment, container, false);
        ButterKnife.bind(this, rootView);
        // A new task is created and started on every view creation, using the url read in
        // onCreate.
        mDownloadTask = FileDownloader.getImpl().create(mUrl);
        mDownloadTask.setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // This is the fraction of bytes received, scaled to a percentage below. For
                // example, 512 of 2048 bytes gives 0.25 and a progress of 25.
                float smth = ((float) soFarBytes) / ((float) totalBytes);
                Log.d("Instructions fragment", "file download progress " + smth);
                mProgressView.setProgress((int) (smth * 100f));
            }

            @Override
            protected void started(BaseDownloadTask task) {
                super.started(task);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                Log.d("Instructions fragment", "file download complete, filename " + task.getFilename());
                mPdfView.setVisibility(View.VISIBLE);
                // The file is opened from the task's path only in the completion callback, after
                // the whole download is on disk.
                mPdfView.fromFile(new File(task.getPath()))
                        .load();
                mProgressView.setProgress(100);
                mProgressView.setVisibility(View.GONE);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                Log.e("Instructions fragment", "file download failed", e);
                // On failure the progress bar is hidden, the PDF view stays hidden, and a
                // transmission error is reported.
                mProgressView.setVisibility(View.GONE);
                ErrorHandler.showError(R.string.error, R.string.data_transmission_error);
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        }).start();


        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The null check covers a view destroyed before onCreateView assigned the task.
        if (mDownloadTask != null) {
            mDownloadTask.pause();
        }
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        // The title comes from string resources, so it needs an attached context.
        return getResources().getString(R.string.instructions);
    }
}
