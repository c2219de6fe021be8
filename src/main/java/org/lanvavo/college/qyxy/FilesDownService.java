/*
 * Runs file downloads through okdownload and records their outcome in the LitePal database.
 * Clients reach it through the MyBinder returned from onBind, which turns QyxyFile records into
 * download tasks and starts, stops or re-attaches tasks. One shared download listener stores each
 * task's total length and forwards progress and end events to the listener set through the binder.
 * On completion it strips the temporary suffix, marks the file finished and checks whether every
 * file of its lesson is done. When a lesson is complete, its row is updated and a local broadcast
 * carries the lesson id.
 */
package org.lanvavo.college.qyxy;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.brirobex.filemanager.FileUtils2;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;
import org.lanvavo.college.entity.QyxyFile;
import org.lanvavo.college.entity.QyxyLesson;

import xtom.frame.util.FileUtil;

public class FilesDownService extends Service {

    /**
     * Shared by every task through downloadListener; while null, progress is only logged and end
     * events reach no client.
     */
    private FileDownUtil.FileProgressListener fileProgressListener;

    private DownloadListener4WithSpeed downloadListener = new DownloadListener4WithSpeed() {

        @Override
        public void taskStart(@NonNull DownloadTask task) {
        }

        @Override
        public void infoReady(@NonNull DownloadTask task, @NonNull com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info, boolean fromBreakpoint, @NonNull com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend.Listener4SpeedModel model) {
            // 把总长度存入任务的 tag
            task.setTag(info.getTotalLength());
        }

        // Reads back the total length that infoReady stored in the tag, so infoReady must have run
        // for this task before the first progress call.
        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator info) {
            Log.w("mlp","progress currentOffset ="+currentOffset +", totalBytes ="+((Long) task.getTag()).longValue()+",fileProgressListener="+fileProgressListener);
            if (fileProgressListener != null){
                fileProgressListener.onprogress(task,currentOffset,info);
            }

        }

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator info) {
            // Only a completed download is renamed and marked; other causes such as cancel or
            // error go to the client listener alone.
            if (cause == EndCause.COMPLETED){//完成，去掉后缀名
                File f = task.getFile();
                String s = f.getAbsolutePath();
                if (s.endsWith(".temp")){
                    // Cuts the five characters of ".temp", so "/dl/7/notes.pdf.temp" becomes
                    // "/dl/7/notes.pdf", which matches the local_path saved in addDownTask.
                    String news = s.substring(0,s.length()-5);
                    File nf = new File(news);
                    f.renameTo(nf);
                }
                Log.w("mlp","taskEnd  rp="+f.getAbsolutePath());
                // The record is found by its web path, which is the URL the task was built from;
                // the first match is marked finished.
                QyxyFile qyxyFile = LitePal.where("webpath = ?",task.getUrl()).findFirst(QyxyFile.class);
                qyxyFile.setFinish(1);
                qyxyFile.save();

                checkAllComplete(qyxyFile);

            }
            if (fileProgressListener != null){
                fileProgressListener.taskEnd(task,cause,realCause,info);
            }


        }

        @Override
        public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

        }

        @Override
        public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

        }

        @Override
        public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator info) {

        }

        @Override
        public void blockEnd(@NonNull DownloadTask task, int blockIndex, com.liulishuo.okdownload.core.breakpoint.BlockInfo info, @NonNull SpeedCalculator blockSpeed) {

        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is built per bind; all of them act on this service's shared listener
        // fields.
        return new MyBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public class MyBinder extends Binder {

        public FilesDownService getService(){
            return FilesDownService.this;
        }

        public void addDownTask(QyxyFile qyxyFile){

            // Files go into a per-parent download directory. The local path below is this
            // directory string plus the file name, so the string must end with a separator.
            String path = FileUtil.getDownloadPath(getApplicationContext(),qyxyFile.getParentId());

            String fn = qyxyFile.getFile_name();
            String type = qyxyFile.getType();
            String webfiletp = FileUtils2.getExtension(fn);
            String webpathtp = FileUtils2.getExtension(qyxyFile.getWebpath());
            // When the display name's extension differs from the web path's, the web path's
            // extension is appended, so the saved name carries the server's type.
            if (!webfiletp.equals(webpathtp)){
                fn += webpathtp;
            }

            // 下载时使用临时后缀，完成后再去掉
            String tempName = fn + ".temp";
            File file = new File(path);


            qyxyFile.setLocal_path(path+fn);

            // Items of type "url" are links, not files: they are marked finished at once and no
            // task is built.
            if ("url".equals(type)){
                qyxyFile.setFinish(1);
            }else{
                // The task writes to the .temp name, and progress callbacks come at most every 300
                // ms. The record is saved right after enqueueing, before the download ends.
                DownloadTask task = new DownloadTask.Builder(qyxyFile.getWebpath(), file)
                        .setFilename(tempName)
                        .setMinIntervalMillisCallbackProcess(300)
                        .build();
                task.enqueue(downloadListener);
            }

            qyxyFile.save();
        }


        public void addDownTasks(List<QyxyFile> qyxyFiles){

            if (qyxyFiles != null){

                for (QyxyFile qyxyFile:qyxyFiles) {
                    addDownTask(qyxyFile);
                }

                // A batch made only of "url" items triggers the completion check here. Downloaded
                // files are checked in taskEnd instead.
                boolean allUrl = !qyxyFiles.isEmpty();
                for (QyxyFile qyxyFile:qyxyFiles) {
                    if (!"url".equals(qyxyFile.getType())){
                        allUrl = false;
                    }
                }
                if (allUrl){
                    checkAllComplete(qyxyFiles.get(0));
                }

            }
        }

        public void startDownTask(DownloadTask task){

            task.enqueue(downloadListener);
        }

        public void stopDownTask(DownloadTask task){

            task.cancel();
        }

        public void attatchTask(DownloadTask task){
            // Moves an existing task's callbacks onto this service's listener, so its progress and
            // end reach the current client.
            task.replaceListener(downloadListener);
        }

        public void setFileProgressListener(FileDownUtil.FileProgressListener fpl){
            Log.w("mlp","FilesDownService setFileProgressListener");
            fileProgressListener = fpl;
        }
    }

    private void checkAllComplete(QyxyFile qyxyFile){

        // The lesson is the row whose cid equals the file's parentId. It counts as complete only
        // when no file in its list has finish 0, so an empty list also counts as complete.
        QyxyLesson qyxyLesson = LitePal.where("cid = ?",qyxyFile.getParentId()).findFirst(QyxyLesson.class);
        List<QyxyFile> les = qyxyLesson.getFile_list();
        boolean allcomplete = true;
        for (QyxyFile lf:les) {
            if (lf.getFinish() == 0){
                allcomplete = false;
                break;
            }
        }
        if (allcomplete){
            qyxyLesson.setDownfinish(1);
            qyxyLesson.save();
            Log.w("mlp","send org.lanvavo.college.FilesDown.lesson.completed");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(FilesDownService.this);
            Intent intent = new Intent();
            // Receivers get the lesson id in the "lesson_id" extra.
            intent.setAction("org.lanvavo.college.FilesDown.lesson.completed");
            intent.putExtra("lesson_id",qyxyFile.getParentId());
            localBroadcastManager.sendBroadcast(intent);
        }

    }
}
