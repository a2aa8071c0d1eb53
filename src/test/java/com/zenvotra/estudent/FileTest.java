/*
 * Robolectric tests for the app's file screens: a teacher's shared files, the download service,
 * document and image viewers, and image lists. Each test drives screens the way a user would, then
 * checks the result against the server object's store. For list rows, tapRow walks the view tree
 * until a visible AdapterView holds an item that a Match accepts. After a tap that starts a
 * download, runStartedService runs the queued service, and waitUntil waits for the next screen.
 * Downloaded bytes are compared with the store's "files" rows or its uploads map. The helpers
 * share that store, and the @Before step clears the received-files folder and FileProvider's
 * cached roots.
 */
package com.zenvotra.estudent;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvatra.common.app.activity.ImageDetailActivity;
import com.velvatra.common.app.activity.LocalFileShowActivity;
import com.velvatra.common.http.model.FoldersResp;
import com.velvatra.common.http.model.ShareUserResp;
import com.velvatra.common.utils.FileUtil;
import com.zenvotra.estudent.ui.NewMainActivity;
import com.zenvotra.estudent.ui.OpenFileService;
import com.zenvotra.estudent.ui.home.NewPersonalSpaceUserListActivity;
import com.zenvotra.estudent.ui.home.PersonalFileListActivity;
import com.zenvotra.estudent.ui.home.PersonalSpaceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Teachers' shared files, the background download, documents and images, an image list. */
@RunWith(RobolectricTestRunner.class)
public class FileTest extends AppTestBase {

    /**
     * A test on adapter items, so a row is chosen by its data object rather than by the text its
     * view shows.
     */
    interface Match {
        boolean is(Object item);
    }

    /** No file is downloaded yet (the received-files folder outlives a test). */
    @Before
    public void noDownloads() throws Exception {
        // as on a device, the public folders (Pictures, Downloads) lie in the external storage,
        // whose files the app's FileProvider shares; FileProvider keeps the folders of the first
        // test's storage, which each test has anew
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // sCache is a private static field, so it is read by reflection with a null receiver;
        // clearing the map makes FileProvider rebuild its roots from the storage directory set
        // just above.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // listFiles gives null while the folder does not exist yet, hence the check; only the
        // folder's direct entries are deleted.
        File[] files = new File(FileUtil.getReceivedFileDir(app())).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /** Waits for a row that matches in a list of the screen (or under the view) and taps it. */
    static void tapRow(final View root, final Match match) throws Exception {
        // The adapter may still be empty when the screen opens, so this polls until find sees a
        // matching row.
        waitUntil("the row", new Check() {
            @Override
            public boolean holds() {
                return find(root, match) != null;
            }
        });
        // The check keeps no result, so find runs again; it returns the AdapterView and the item's
        // position.
        Object[] found = find(root, match);
        AdapterView<?> list = (AdapterView<?>) found[0];
        int i = (Integer) found[1];
        OfferTest.nextTap();
        // performItemClick with a null view and the position as the id goes straight to the list's
        // item-click listener, so the row need not be laid out.
        list.performItemClick(null, i, i);
        advance(0);
    }

    /**
     * A depth-first search. A view that is not VISIBLE is skipped along with everything under it.
     * An AdapterView's own items are checked before its children, and the first match wins. For
     * example, a visible list whose item at position 2 matches returns {list, 2}. The result is
     * null when no visible list holds a matching non-null item.
     */
    static Object[] find(View view, Match match) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            // The adapter is checked in the loop condition, so a list without an adapter simply
            // yields no rows.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item != null && match.is(item)) {
                    return new Object[]{list, i};
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Object[] found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Accepts only a FoldersResp whose name equals the given one exactly; calling equals on the
     * argument means a null item name just fails to match.
     */
    static Match file(final String name) {
        return new Match() {
            @Override
            public boolean is(Object item) {
                return item instanceof FoldersResp && name.equals(((FoldersResp) item).getName());
            }
        };
    }

    /** Runs the download service the app started, as Android would. */
    static void runStartedService() {
        // Each getNextStartedService call removes one intent from the queue, so any intents
        // skipped here are gone for later checks.
        Intent intent = shadowOf(app()).getNextStartedService();
        // the main screen's keep-alive service came first
        while (intent != null && !OpenFileService.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app()).getNextStartedService();
        }
        assertNotNull("no download service was started", intent);
        // Builds the service with the app's own intent, then runs onCreate and onStartCommand with
        // flags 0 and start id 1.
        Robolectric.buildService(OpenFileService.class, intent).create().startCommand(0, 1);
    }

    /**
     * A linear scan of the store's "files" array by objectId. It returns the live row, so changing
     * it changes the store. A null result means the row was removed, which is how the delete test
     * sees a deletion.
     */
    static JsonObject fileRow(String objectId) {
        for (JsonElement e : server.store.getAsJsonArray("files")) {
            if (e.getAsJsonObject().get("objectId").getAsString().equals(objectId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The teacher's space, from the home grid's 共享文件 and the list of teachers who share. */
    static PersonalSpaceActivity teachersSpace(final String teacher) throws Exception {
        NewMainActivity main = MainTest.home();
        MainTest.tapFunction(main, "共享文件");
        NewPersonalSpaceUserListActivity users = open(NewPersonalSpaceUserListActivity.class);
        tapRow(users.getWindow().getDecorView(), new Match() {
            @Override
            public boolean is(Object item) {
                return item instanceof ShareUserResp && teacher.equals(((ShareUserResp) item).getName());
            }
        });
        return open(PersonalSpaceActivity.class);
    }

    // ------------------------------------------------------------------ shared files, the download, a local file

    @Test
    public void downloadATeachersSharedFile() throws Exception {
        PersonalSpaceActivity space = teachersSpace("张老师");
        View shared = space.findViewById(R.id.shared_files);
        // The file has not been downloaded, so the tap starts the download service instead of
        // opening a screen.
        tapRow(shared, file("实习安排.txt"));
        // the file isn't here yet: the service fetches it, then opens it
        runStartedService();
        waitUntil("the opened file", nextIs(LocalFileShowActivity.class));
        File landed = new File(FileUtil.getReceivedFileDir(app()), "实习安排.txt");
        // The landed bytes must equal the store row's content, encoded as UTF-8.
        assertArrayEquals(fileRow("f201").get("content").getAsString().getBytes(StandardCharsets.UTF_8), Files.readAllBytes(landed.toPath()));
        // X5's reader can't render here: the screen shows the name and hands the file on
        LocalFileShowActivity shown = open(LocalFileShowActivity.class);
        assertTrue(texts(shown).contains("实习安排.txt"));
        assertOffered(landed);
    }

    /** The file was offered to the apps that open it (OpenFileUtil's chooser). */
    static void assertOffered(File file) {
        // Takes the next queued started activity, so it must run before anything else starts one.
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing opened the file", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the VIEW intent it offers to apps.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Non-ASCII names such as 实习安排.txt appear percent-encoded in the URI, so the file name is
        // encoded before the comparison; the failure message shows the actual URI.
        assertTrue(view.getData().toString(), view.getData().toString().endsWith(android.net.Uri.encode(file.getName())));
    }

    /** Swipes a row of a list open and taps its 删除. */
    static void swipeDelete(final ViewGroup list, final String name) throws Exception {
        // No real swipe gesture is made: once the row exists, its 删除 view is clicked directly.
        waitUntil("the row " + name, new Check() {
            @Override
            public boolean holds() {
                return row(list, name) != null;
            }
        });
        OfferTest.nextTap();
        StartTest.findText(row(list, name), "删除").performClick();
        advance(0);
    }

    /**
     * Measures the list at 480 px wide with unspecified height, then lays it out at least 1600 px
     * tall, so a list that has not been laid out creates its child rows. For example, a measured
     * height of 900 gives a layout height of 1600. Only the children that exist after layout are
     * searched, and the first one containing the name is returned.
     */
    private static View row(ViewGroup list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, Math.max(list.getMeasuredHeight(), 1600));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartTest.findText(list.getChildAt(i), name) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void swipeDeletesMyOwnFileOnly() throws Exception {
        final PersonalSpaceActivity space = teachersSpace("张老师");
        // a teacher's shared file isn't mine: the delete is refused and it stays
        final ViewGroup shared = (ViewGroup) space.findViewById(R.id.shared_files);
        // The target is a file the teacher shares, not one of the user's own.
        swipeDelete(shared, "实习安排.txt");
        waitUntil("the refusal", new Check() {
            @Override
            public boolean holds() {
                return "只能操作自己的文件".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        });
        // The store still marks f201 as shared, so the refused delete changed nothing on the
        // server side.
        assertTrue(fileRow("f201").get("shared").getAsBoolean());
        assertNotNull(row(shared, "实习安排.txt"));
        // 我的文件 folds open, which loads it; then my folder
        OfferTest.nextTap();
        // Tapping the container expands 我的文件, and this loads its list before a row can be tapped.
        space.findViewById(R.id.my_files_container).performClick();
        advance(0);
        tapRow(space.findViewById(R.id.my_files), file("课程作业"));
        PersonalFileListActivity folder = open(PersonalFileListActivity.class);
        final ViewGroup list = (ViewGroup) folder.findViewById(R.id.xlistView);
        swipeDelete(list, "周记.txt");
        waitUntil("the deleted file", new Check() {
            @Override
            public boolean holds() {
                // The delete counts only once it is gone from both the store and the list.
                return fileRow("f303") == null && row(list, "周记.txt") == null;
            }
        });
        // The folder's other file stays, both on screen and in the store.
        assertNotNull(row(list, "实习报告.docx"));
        assertNotNull(fileRow("f302"));
    }

    @Test
    public void teachersAreFoundByName() throws Exception {
        NewMainActivity main = MainTest.home();
        MainTest.tapFunction(main, "共享文件");
        final NewPersonalSpaceUserListActivity users = open(NewPersonalSpaceUserListActivity.class);
        waitUntil("both teachers", new Check() {
            @Override
            public boolean holds() {
                return texts(users).contains("张老师") && texts(users).contains("刘老师");
            }
        });
        // The count label reflects the unfiltered list of two teachers.
        assertTrue(texts(users).contains("共2项"));
        ((android.widget.EditText) users.findViewById(R.id.search_editview)).setText("刘");
        waitUntil("the filtered list", new Check() {
            @Override
            public boolean holds() {
                return !texts(users).contains("张老师") && texts(users).contains("刘老师");
            }
        });
        assertTrue(texts(users).contains("共1项"));
    }

    /** PersonalSpaceUserListActivity, the older list of teachers: nothing opens it; it reads KEY_TITLE. */
    @Test
    public void olderTeacherListOpensASpace() throws Exception {
        // No screen leads to the older list, so the test logs in and starts it directly with the
        // title extra.
        LoginTest.logIn();
        com.zenvotra.estudent.ui.home.PersonalSpaceUserListActivity users = start(com.zenvotra.estudent.ui.home.PersonalSpaceUserListActivity.class,
                new Intent(app(), com.zenvotra.estudent.ui.home.PersonalSpaceUserListActivity.class).putExtra("KEY_TITLE", "共享文件"));
        tapRow(users.getWindow().getDecorView(), new Match() {
            @Override
            public boolean is(Object item) {
                return item instanceof ShareUserResp && "刘老师".equals(((ShareUserResp) item).getName());
            }
        });
        final PersonalSpaceActivity space = open(PersonalSpaceActivity.class);
        waitUntil("刘老师's files", new Check() {
            @Override
            public boolean holds() {
                return texts(space).contains("课程讲义.pdf");
            }
        });
        assertTrue(texts(space).contains("刘老师"));
    }

    // ------------------------------------------------------------------ the download, an image

    @Test
    public void sharedImageOpensInTheViewerOnceDownloaded() throws Exception {
        PersonalSpaceActivity space = teachersSpace("张老师");
        View shared = space.findViewById(R.id.shared_files);
        tapRow(shared, file("实训室布局.png"));
        runStartedService();
        waitUntil("the viewer", nextIs(ImageDetailActivity.class));
        Intent viewer = shadowOf(app()).getNextStartedActivity();
        File landed = new File(FileUtil.getReceivedFileDir(app()), "实训室布局.png");
        assertEquals("file:///" + landed.getPath(), viewer.getStringExtra("KEY_IMG_URL"));
        // The image is stored as Base64, so it is decoded before the byte comparison.
        assertArrayEquals(android.util.Base64.decode(fileRow("f202").get("contentBase64").getAsString(), android.util.Base64.DEFAULT),
                Files.readAllBytes(landed.toPath()));
        ImageDetailActivity shown = start(ImageDetailActivity.class, viewer);
        // This is the same id that imageViewerSavesTheImage clicks to save, so a null lookup means
        // the button is absent.
        assertNull("a downloaded file has no save button", shown.findViewById(0x200));
        // the second time the file is here: it opens at once, nothing is downloaded
        tapRow(shared, file("实训室布局.png"));
        // No service is queued for the second tap, so the file was not fetched again.
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals(ImageDetailActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fileGoneBeforeTheDownloadIsReported() throws Exception {
        PersonalSpaceActivity space = teachersSpace("张老师");
        tapRow(space.findViewById(R.id.shared_files), file("实习安排.txt"));
        // the teacher stops sharing it before the download starts
        fileRow("f201").addProperty("shared", false);
        runStartedService();
        waitUntil("the failure", new Check() {
            @Override
            public boolean holds() {
                return "下载失败,文件地址可能失效".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        });
        // No screen was queued to open the file after the failure.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** A picture uploaded to the platform earlier (a campus circle photo, an attachment). */
    static String uploadedImage(String key) {
        server.uploads.put(key, android.util.Base64.decode(fileRow("f202").get("contentBase64").getAsString(), android.util.Base64.DEFAULT));
        return "http://" + server.host() + "/qiniu/files/" + key;
    }

    /**
     * Waits for the saved-picture toast, then passes if any file in Pictures matches the upload
     * byte for byte; the saved file's name is not checked.
     */
    static void assertSavedToPictures(final String key) {
        waitUntil("the saved picture", new Check() {
            @Override
            public boolean holds() {
                return "图片已保存至相册Pictures中".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        });
        File[] saved = new File(FileUtil.getPictureFileDir(app())).listFiles();
        // listFiles gives null when Pictures does not exist, which means nothing was saved.
        assertNotNull(saved);
        boolean found = false;
        for (File f : saved) {
            try {
                // OR-ing the results keeps scanning after a match, since one matching file is
                // enough.
                found |= java.util.Arrays.equals(server.uploads.get(key), Files.readAllBytes(f.toPath()));
            } catch (java.io.IOException e) {
                // The method declares no checked exceptions, so a read failure is rethrown as a
                // test failure.
                throw new AssertionError(e);
            }
        }
        assertTrue("no saved copy in Pictures", found);
    }

    @Test
    public void imageViewerSavesTheImage() throws Exception {
        LoginTest.logIn();
        String url = uploadedImage("d3-photo.png");
        ImageDetailActivity viewer = start(ImageDetailActivity.class, new Intent(app(), ImageDetailActivity.class).putExtra("KEY_IMG_URL", url));
        viewer.findViewById(0x200).performClick();
        assertSavedToPictures("d3-photo.png");
    }

    // ------------------------------------------------------------------ an online document, a web image

    @Test
    public void onlineDocumentIsFetchedIntoDownloadsThenOpened() throws Exception {
        LoginTest.logIn();
        // Places the document where the URL below serves it.
        server.uploads.put("guide.pdf", "实习指导手册".getBytes(StandardCharsets.UTF_8));
        String url = "http://" + server.host() + "/qiniu/files/guide.pdf";
        Intent intent = new Intent(app(), com.velvatra.common.app.activity.FileShowActivity.class).putExtra("url", url).putExtra("name", "实习指导手册");
        com.velvatra.common.app.activity.FileShowActivity first = start(com.velvatra.common.app.activity.FileShowActivity.class, intent);
        assertTrue(texts(first).contains("实习指导手册"));
        // not here yet: the system's download manager fetches it into Downloads
        android.app.DownloadManager dm = (android.app.DownloadManager) app().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Exactly one request must be queued with the download manager.
        assertEquals(1, shadowOf(dm).getRequestCount());
        android.app.DownloadManager.Request request = shadowOf(dm).getRequest(0) != null ? shadowOf(dm).getRequest(0) : shadowOf(dm).getRequest(1);
        assertEquals(url, shadowOf(request).getUri().toString());
        // once it is there, the screen opens it
        File downloaded = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "guide.pdf");
        downloaded.getParentFile().mkdirs();
        Files.write(downloaded.toPath(), server.uploads.get("guide.pdf"));
        start(com.velvatra.common.app.activity.FileShowActivity.class, intent);
        assertOffered(downloaded);
        // The @Before step clears only the received-files folder, so this file is removed here.
        downloaded.delete();
    }

    @Test
    public void webImageIsDownloaded() throws Exception {
        LoginTest.logIn();
        String url = uploadedImage("d4-poster.png");
        final com.velvatra.common.app.activity.WebImageDetailActivity viewer = start(com.velvatra.common.app.activity.WebImageDetailActivity.class,
                new Intent(app(), com.velvatra.common.app.activity.WebImageDetailActivity.class).putExtra("KEY_IMG_URL", url));
        StartTest.findText(viewer.getWindow().getDecorView(), "文件下载").performClick();
        waitUntil("the download", new Check() {
            @Override
            public boolean holds() {
                return texts(viewer).contains("已成功下载到SD卡eZedu文件下的file文件夹中");
            }
        });
        // The toast's path is built from the external storage root plus eZedu/file/.
        File saved = new File(android.os.Environment.getExternalStorageDirectory().getPath() + "/eZedu/file/", "d4-poster.png");
        assertArrayEquals(server.uploads.get("d4-poster.png"), Files.readAllBytes(saved.toPath()));
        // This folder is not cleared before each test, so the copy is deleted here.
        saved.delete();
    }

    // ------------------------------------------------------------------ swiping through images, an image list

    @Test
    public void imagesSwipeWithTheirDots() throws Exception {
        LoginTest.logIn();
        java.util.ArrayList<String> urls = new java.util.ArrayList<String>(java.util.Arrays.asList(uploadedImage("d5-a.png"), uploadedImage("d5-b.png")));
        for (Class<? extends Activity> screen : java.util.Arrays.<Class<? extends Activity>>asList(com.velvatra.common.app.activity.SeeImagesActivity.class,
                com.velvatra.commonlib.applib.imageselector.zone.activity.ImagesStringsDetailActivity.class)) {
            // KEY_ID 1 makes the second of the two images current, as the assertions below
            // require.
            Activity images = start(screen, new Intent(app(), screen).putExtra("KEY_IMG_URL", urls).putExtra("KEY_ID", 1));
            androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) images.findViewById(R.id.pager);
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals(1, pager.getCurrentItem());
            ViewGroup dots = (ViewGroup) images.findViewById(R.id.viewGroup);
            assertEquals(2, dots.getChildCount());
            // The current dot's background is kept so it can be compared after the page changes.
            android.graphics.drawable.Drawable focused = dots.getChildAt(1).getBackground();
            pager.setCurrentItem(0);
            advance(0);
            // Once page 0 is current, its dot must use the same drawable resource that the
            // previously focused dot had.
            assertEquals(shadowOf(focused).getCreatedFromResId(), shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        }
        // one image full size, and saved
        com.velvatra.common.widget.bigimageview.ShowBigImageActivity big = start(com.velvatra.common.widget.bigimageview.ShowBigImageActivity.class,
                new Intent(app(), com.velvatra.common.widget.bigimageview.ShowBigImageActivity.class).putExtra("KEY_IMG_URL", urls.get(0)));
        big.findViewById(R.id.big_image_download).performClick();
        assertSavedToPictures("d5-a.png");
    }
}
