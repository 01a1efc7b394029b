/*
 * Keeps online books on disk, one directory per book named by the md5 of "name@author", with one
 * subdirectory per source named by the md5 of the source URL, holding the serialized book, source
 * and chapter list plus chapter bodies named by the md5 of each chapter URL. Chapter reads and
 * prefetches go through fetchChapterFile, which fetches a chapter only when its file is missing
 * and serializes same-URL fetches with per-URL locks kept in a map guarded by the instance
 * monitor. Prefetches run as RxJava streams whose per-chapter work lands on a replaceable thread
 * pool. Page and file downloads use OkHttp with the network forced, or a browser helper when
 * allowed.
 */
package com.obvezo.application.ui.read.net;

import android.content.Context;
import android.text.TextUtils;

import com.obvezo.app.Preferences;
import com.obvezo.application.AppManager;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.BookTable;
import com.obvezo.application.read.bean.FormatType;
import com.obvezo.application.read.bean.NetBook;
import com.obvezo.application.read.bean.NetChapter;
import com.obvezo.application.read.bean.NetSite;
import com.obvezo.application.read.bean.NetSiteAdapter;
import com.obvezo.application.read.bean.NetSource;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.utils.Logger;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.paperdb.Kryor;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import okio.ByteString;
import okio.Okio;

/**
 * 缓存结构:
 * /net_book_cache/书籍Hash/.netbook.pt    NetBook 的序列化
 * /net_book_cache/书籍Hash/源Hash/.netsource.pt    NetSource 的序列化
 * /net_book_cache/书籍Hash/源Hash/.netchapters.pt   List<NetChapter> 的序列化
 * 书籍Hash: md5(书名@作者名)
 * <p>
 * 书籍多个源Hash: md5(NetSource url)
 * <p>
 * 章节: 源Hash/md5(章节url)
 */
public class NetBookCache {

    /**
     * Created lazily by the synchronized getInstance; setThreadPoolSize checks it only to swap the
     * pool of an instance that already exists.
     */
    private static NetBookCache instance;

    /**
     * Root of every cached book directory, fixed for the life of the instance.
     */
    private final File cacheDir;
    /**
     * Reads and writes objects given a directory path and a file name, as used by every meta-file
     * method here.
     */
    private final Kryor serializer;
    /**
     * Shared by downloadWithOkHttp and fetchWithRequest.
     */
    private final OkHttpClient httpClient = HttpClientFactory.createClient();
    /**
     * Subscription of the latest prefetch batch; downloadChapters disposes it before starting
     * another.
     */
    private io.reactivex.disposables.Disposable downloadDisposable;
    /**
     * Pool that per-chapter downloads are scheduled on; setThreadPoolSize replaces it with a new
     * one.
     */
    private java.util.concurrent.ExecutorService executor;
    /**
     * Per-chapter-URL locks, read and changed only inside the synchronized lockFor and
     * releaseLock.
     */
    private Map<String, ReentrantLock> locks = new HashMap<>();


    private NetBookCache() {
        // getExternalFilesDir returns null when shared storage is unavailable, so the app-private
        // directory is the fallback.
        File cacheDir = AppManager.getInstance().getApplication().getExternalFilesDir("net_book_cache");
        if (cacheDir == null) {
            cacheDir = AppManager.getInstance().getApplication().getDir("net_book_cache", Context.MODE_PRIVATE);
        }
        this.cacheDir = cacheDir;
        serializer = new Kryor();
        // The pool size comes from the stored preference, or from the default computed in
        // getThreadPoolSize.
        executor = Executors.newScheduledThreadPool(getThreadPoolSize());
    }

    public static int getThreadPoolSize() {
        // Default is twice the core count, at least 4 and at most 99: 2 cores give max(4,4)=4, 8
        // cores give 16, 64 cores give min(128,99)=99.
        return Preferences.getOrDefault("thread_pool_size",
                Math.min(Math.max(Runtime.getRuntime().availableProcessors() * 2, 4), 99));
    }

    /**
     * 读取 dir 下的 .netsource.pt, withChapterList 时同时读取 .netchapters.pt
     */
    private NetSource readNetSource(File dir, boolean withChapterList) {
        String path = dir.getAbsolutePath();
        NetSource source = serializer.read(path, ".netsource.pt");
        // Without a .netsource.pt file there is no source, and null goes back to the caller.
        if (source == null) {
            return source;
        }
        // The stored site is swapped for the database row with the same host, so the source uses
        // the current site settings; with no such row the deserialized site is kept.
        NetSite netSite = SQLite.select().from(NetSite.class).where(NetSiteAdapter.host.eq(source.getNetSite().getHost())).querySingle();
        if (netSite != null) {
            source.setNetSite(netSite);
        }

        if (withChapterList) {
            // An empty list is passed as the fallback for a missing chapter-list file.
            List<NetChapter> chapters = serializer.read(path, ".netchapters.pt", Collections.emptyList());
            source.setNetChapters(chapters);
        }
        return source;
    }

    private File bookDirectory(String name, String author) {
        // Example: name "A" and author "B" hash the string "A@B", so the same pair always maps to
        // the same directory.
        return new File(cacheDir, md5Hex(name + "@" + author));
    }

    public static String md5Hex(String message) {
        // Hashes the UTF-8 bytes of the message and returns the digest as hex text.
        return ByteString.encodeUtf8(message).md5().hex();
    }

    public static okio.Sink openSinkCreatingDirs(File file) throws FileNotFoundException {
        try {
            // The first attempt fails when the parent directory is missing; the retry after mkdirs
            // lets a second FileNotFoundException reach the caller.
            return Okio.sink(file);
        } catch (FileNotFoundException ex) {
            // File not found, so create parent dirs and try again.
            file.getParentFile().mkdirs();
            return Okio.sink(file);
        }
    }

    /**
     * Only work scheduled after this call runs on the new pool; the old one finishes the work it
     * was given and then ends its threads.
     */
    public static void setThreadPoolSize(int size) {
        // The size is saved even with no instance yet, so an instance created later starts with
        // it.
        Preferences.put("thread_pool_size", size);
        if (instance != null) {
            java.util.concurrent.ExecutorService old = instance.executor;
            instance.executor = Executors.newScheduledThreadPool(size);
            // shutdown lets tasks already queued on the old pool finish rather than cancelling
            // them.
            old.shutdown();
        }
    }

    public static synchronized NetBookCache getInstance() {
        if (instance == null) {
            instance = new NetBookCache();
        }
        return instance;
    }

    private static boolean isNotMetaFile(File dir, String name) {
        // True for every name except the three meta-file names; dir is not consulted.
        return !name.equals(".netbook.pt") && !name.equals(".netsource.pt") && !name.equals(".netchapters.pt");
    }

    public static String userAgentOrDefault(String userAgent) {
        // Null or empty input gives the fixed desktop Firefox agent string; anything else is
        // returned unchanged.
        return TextUtils.isEmpty(userAgent) ? "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0" : userAgent;
    }

    private File fetchChapterFile(NetBook book, NetSource source, String chapterUrl, boolean skipJavascript) throws IOException {
        File outFile = chapterFile(book, source, chapterUrl);
        File outDir = outFile.getParentFile();
        // The directory is created before the lock is taken, so the fetch can write its file
        // directly.
        if (!outDir.exists() && !outDir.mkdirs()) {
            throw new IOException("Couldn't create dir: " + outDir);
        }
        ReentrantLock lock = lockFor(chapterUrl);
        // Threads asking for the same chapter URL queue here, so only one of them fetches it.
        lock.lock();
        try {
            // Checked inside the lock: a thread that waited finds the file the first one wrote and
            // returns it without a second fetch.
            if (!outFile.exists()) {
                source.getNetSite().fetch(chapterUrl, outFile, skipJavascript);
            }
            return outFile;
        } finally {
            // Runs even when the fetch throws, so a failed fetch does not leave the URL locked.
            releaseLock(chapterUrl, lock);
        }
    }

    /**
     * Under the same monitor as lockFor: the entry is removed only when no other thread waits on
     * it, so the map does not grow with every URL fetched and a waiting thread keeps the lock
     * that later callers get.
     */
    private synchronized void releaseLock(String key, ReentrantLock lock) {
        if (!lock.hasQueuedThreads()) {
            locks.remove(key);
        }
        lock.unlock();
    }

    private File downloadChapter(NetBook book, NetSource source, NetChapter chapter) throws IOException {
        // Chapter downloads always ask the site not to skip JavaScript.
        return fetchChapterFile(book, source, chapter.getUrl(), false /* skipJavascript */);
    }

    private ObservableSource downloadChapterAsync(final NetBook book, final NetSource source, final NetChapter chapter) throws Exception {
        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                emitChapter(book, source, chapter, emitter);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.from(executor));
    }

    private synchronized ReentrantLock lockFor(String key) {
        // Synchronized with releaseLock, so a key either maps to the lock other threads wait on or
        // gets a fresh one.
        ReentrantLock lock = locks.get(key);
        if (lock == null) {
            lock = new ReentrantLock();
            locks.put(key, lock);
        }
        return lock;
    }

    private File bookDirOf(NetBook book) {
        return bookDirectory(book.getName(), book.getAuthor());
    }

    private NetSource findExistingSource(NetBook book) {
        File dir = bookDirectory(book.getName(), book.getAuthor());
        // listFiles returns null when the book directory does not exist, which means no source is
        // cached.
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        // listFiles gives no fixed order, so with several cached sources the one returned is the
        // first readable one in listing order.
        for (File file : files) {
            if (file.isDirectory()) {
                NetSource source = readNetSource(file, true);
                if (source != null) {
                    return source;
                }
            }
        }
        return null;
    }

    private static boolean isNotNetDotFile(File dir, String name) {
        // Keeps every file whose name starts with ".net", so the meta files survive while
        // hash-named chapter files match.
        return !name.startsWith(".net");
    }

    public File chapterFile(NetBook book, NetSource source, String chapterUrl) {
        // Pure path building with no I/O: cacheDir/md5(name@author)/md5(source URL)/md5(chapter
        // URL).
        File dir = sourceDir(book, source);
        return new File(dir, md5Hex(chapterUrl));
    }

    public File bookHashFile(NetBook book, String key) {
        // Keys are hashed the same way as source URLs in sourceDir, so a key equal to a source URL
        // names that source's directory.
        File dir = bookDirOf(book);
        return new File(dir, md5Hex(key));
    }

    public okio.BufferedSource openChapterSource(NetBook book, NetChapter chapter) throws IOException {
        // Blocks to download the chapter when it is not yet on disk; the caller owns and must
        // close the returned source.
        File file = downloadChapter(book, book.getNetSource(), chapter);
        return Okio.buffer(Okio.source(file));
    }

    public okio.BufferedSource openFetchedSource(NetBook book, NetSource source, String url, boolean skipJavascript) throws IOException {
        // Same as openChapterSource, but the caller chooses the URL, the source and whether
        // JavaScript is skipped.
        File file = fetchChapterFile(book, source, url, skipJavascript);
        return Okio.buffer(Okio.source(file));
    }

    public ContentSource fetchDefaultPage(String url) throws IOException {
        // A null params value makes fetchPage send a GET.
        return fetchPage(url, null, "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0");
    }

    public void loadNetBook(Book book) {
        String name = book.getName();
        String author = book.getAuthor();

        File dir = bookDirectory(name, author);
        String dirPath = dir.getAbsolutePath();
        // A book with no saved meta file starts as a fresh NetBook with only its name and author.
        NetBook netBook = serializer.read(dirPath, ".netbook.pt", new NetBook(name, author));
        if (!TextUtils.isEmpty(netBook.getNetSourceId())) {
            // 添加 source
            File file = bookHashFile(netBook, netBook.getNetSourceId());
            // Only the source meta is read here; the chapter list is left out.
            NetSource source = readNetSource(file, false);
            // Without its files the source stays unset and the book keeps its id.
            if (source != null) {
                netBook.setNetSource(source);
            }
        }

        // 关联 NetBook
        book.setNetBook(netBook);
    }

    public void saveBook(NetBook book) {
        // Writes .netbook.pt in the book directory, then the source and its chapters in the source
        // directory.
        File dir = bookDirectory(book.getName(), book.getAuthor());
        String dirPath = dir.getAbsolutePath();
        serializer.write(dirPath, ".netbook.pt", book);
        // 保存源
        if (book.getNetSource() != null) {
            saveSource(book, book.getNetSource());
        }
    }

    public void deleteBookCache(NetBook book) {
        // Removes the whole book directory: every source, chapter list and chapter body.
        File bookDir = bookDirOf(book);
        AndroidUtils.delete(bookDir);
    }

    public boolean isChapterDownloaded(NetBook book, NetChapter chapter) {
        // Checks existence only, with no download.
        return chapterFileOf(book, book.getNetSource(), chapter).exists();
    }

    public void prefetchChapters(NetBook book, int startIndex) {
        List<NetChapter> chapters = book.getNetSource().getNetChapters();
        // A start index at or past the end leaves nothing to prefetch.
        if (chapters.size() <= startIndex) {
            return;
        }
        // At most three chapters are prefetched: with 10 chapters and startIndex 8 the range is 8
        // to min(10,11)=10, so chapters 8 and 9.
        int endIndex = Math.min(chapters.size(), startIndex + 3);
        List<NetChapter> subList = chapters.subList(startIndex, endIndex);
        downloadChapters(book, book.getNetSource(), subList);
    }

    private void downloadChapters(final NetBook book, final NetSource source, final List<NetChapter> chapters) {
        // Only the latest batch stays subscribed; the previous batch's subscription is dropped
        // before this one starts.
        if (downloadDisposable != null && !downloadDisposable.isDisposed()) {
            downloadDisposable.dispose();
        }
        // Chapters are iterated on the io scheduler, and flatMap sends each one to its own
        // observable on the executor, so downloads run in parallel up to the pool size.
        downloadDisposable = io.reactivex.Observable.fromIterable(chapters)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap((io.reactivex.functions.Function) new io.reactivex.functions.Function<NetChapter, ObservableSource>() {
                    @Override
                    public ObservableSource apply(final NetChapter chapter) throws Exception {
                        return downloadChapterAsync(book, source, chapter);
                    }
                })
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(final Boolean cached) throws Exception {
                        // Results are discarded; a failed fetch arrives here as false because
                        // tryCacheChapter turns IOException into false.
                        ignoreResult(cached);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only errors other than IOException, such as runtime exceptions from a
                        // fetch, end the stream and are logged here.
                        Logger.error(throwable);
                    }
                });
    }

    public boolean tryCacheChapter(NetBook book, NetSource source, NetChapter chapter) {
        // Returns true both when the chapter was already on disk and when it was just fetched.
        try {
            downloadChapter(book, source, chapter);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public File chapterFileOf(NetBook book, NetSource source, NetChapter chapter) {
        return chapterFile(book, source, chapter.getUrl());
    }

    public void deleteNonMetaFiles(NetBook book) {
        // Clears the current source's chapter bodies while keeping its meta files.
        AndroidUtils.deleteMatching(sourceDir(book, book.getNetSource()), new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return isNotNetDotFile(dir, name);
            }
        });
    }

    public File sourceDir(NetBook book, NetSource source) {
        // The source URL is hashed into the directory name, so each source of a book has its own
        // directory.
        return bookHashFile(book, source.getUrl());
    }

    public void clearAllCache() {
        // Directories are created again on demand by fetchChapterFile and openSinkCreatingDirs.
        AndroidUtils.delete(cacheDir);
    }

    public NetSource readSource(NetBook book, String url) {
        File file = bookHashFile(book, url);
        // Reads the source with its chapter list; null when nothing is saved for that URL.
        return readNetSource(file, true);
    }

    public void saveSource(NetBook book, NetSource source) {
        File dir = sourceDir(book, source);
        String dirPath = dir.getAbsolutePath();
        serializer.write(dirPath, ".netsource.pt", source);

        List<NetChapter> chapters = source.getNetChapters();
        // With a null list the existing chapters file is left as it was, not cleared.
        if (chapters != null) {
            serializer.write(dirPath, ".netchapters.pt", chapters);
        }
    }

    public boolean deleteChapter(NetBook book, NetChapter chapter) {
        File file = chapterFileOf(book, book.getNetSource(), chapter);
        // Returns false when the chapter file did not exist or could not be deleted.
        return file.delete();
    }

    public void deleteSourceCacheAsync(final NetBook book, final NetSource source) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                deleteSourceCacheEmit(book, source, emitter);
            }
        }).subscribe();
    }

    public void clearStaleCachesAsync() {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe() {
            @Override
            public void subscribe(final ObservableEmitter emitter) throws Exception {
                clearStaleCaches(emitter);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    public void loadSource(NetBook book) {
        // With no source id, the first cached source found is adopted and saved, so the book
        // remembers it next time.
        if (TextUtils.isEmpty(book.getNetSourceId())) {
            NetSource source = findExistingSource(book);
            if (source != null) {
                book.setNetSource(source);
                saveBook(book);
            }
        } else {
            NetSource source = readSource(book, book.getNetSourceId());
            // With an id, the source is read with its chapter list and may be null when no files
            // exist for it.
            book.setNetSource(source);
        }
    }

    /**
     * Every source stored for the book, each with its chapter list.
     */
    public List<NetSource> querySources(NetBook book) {
        List<NetSource> sources = new java.util.ArrayList<>();
        // Non-directories such as .netbook.pt are skipped; the list order follows listFiles.
        File[] files = bookDirectory(book.getName(), book.getAuthor()).listFiles();
        if (files != null) {
            for (File file : files) {
                NetSource source = file.isDirectory() ? readNetSource(file, true) : null;
                if (source != null) {
                    sources.add(source);
                }
            }
        }
        return sources;
    }

    public boolean isSourceSaved(NetBook book, NetSource source) {
        File file = sourceDir(book, source);
        // Checks only the source meta file, not the chapter list or any chapter bodies.
        return serializer.exist(file.getAbsolutePath(), ".netsource.pt");
    }

    public void clearNonMetaEntries() {
        // The filter matches every name except the three meta-file names.
        AndroidUtils.deleteMatching(cacheDir, new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return isNotMetaFile(dir, name);
            }
        });
    }

    public void loadChapters(NetBook book, NetSource source) {
        File dir = sourceDir(book, source);
        String path = dir.getAbsolutePath();
        // Replaces the source's chapter list with the one on disk, or with an empty list when none
        // is saved.
        List<NetChapter> chapters = serializer.read(path, ".netchapters.pt", Collections.emptyList());
        source.setNetChapters(chapters);
    }

    public void downloadToFile(String url, String userAgent, boolean allowBrowser, int timeout, File outFile) throws IOException {
        // Only null is replaced here; an empty agent string is sent as is.
        if (userAgent == null) {
            userAgent = "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0";
        }
        if (allowBrowser) {
            // The timeout applies only to this browser path; the OkHttp path does not use it.
            downloadFromBrowser(url, userAgent, timeout, outFile);
            return;
        }
        downloadWithOkHttp(url, userAgent, outFile);
    }

    private void downloadFromBrowser(String url, String userAgent, int timeout, File outFile) throws IOException {
        NetBookBrowser.BrowserResult result = NetBookBrowser.fetch(url, userAgent, timeout);
        if (!result.isSuccess()) {
            throw new IOException(result.getError());
        }
        // Data goes to outFile plus "_0" first and becomes outFile only after a successful rename.
        File tmpFile = new File(outFile.getPath() + "_0");
        okio.BufferedSink sink = null;
        try {
            sink = Okio.buffer(openSinkCreatingDirs(tmpFile));
            // The browser gives text, which is encoded back to bytes with the charset it reported.
            sink.write(result.getContent().getBytes(result.getCharset()));
            sink.close();
            // Cleared after a successful close so the finally block does not close it again.
            sink = null;
            renameOrDelete(tmpFile, outFile);
        } finally {
            org.greenrobot.essentials.io.IoUtils.safeClose(sink);
        }
    }

    private void downloadWithOkHttp(String url, String userAgent, File outFile) throws IOException {
        Headers headers = new Headers.Builder()
                .add("User-Agent", userAgent)
                .build();
        ResponseBody body = null;
        okio.BufferedSink sink = null;
        File tmpFile = new File(outFile.getPath() + "_0");
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .headers(headers)
                    .cacheControl(okhttp3.CacheControl.FORCE_NETWORK) // 强制走网络, 不使用缓存
                    .build();

            Response result = httpClient.newCall(request).execute();

            // The unsuccessful response is closed before throwing; the catch below then deletes
            // both files and wraps the error.
            if (!result.isSuccessful()) {
                result.close();
                throw new IOException("fail status code:" + result.code());
            }

            body = result.body();
            okio.BufferedSource source = body.source();
            sink = Okio.buffer(openSinkCreatingDirs(tmpFile));
            // Streams the whole body into the temp file without holding it in memory.
            sink.writeAll(source);
            // Closed before the rename so every byte is flushed first.
            sink.close();
            sink = null;

            renameOrDelete(tmpFile, outFile);
        } catch (Exception e) {
            // Any failure, including a failing status, deletes an existing outFile and the
            // partial temp file, and is rethrown wrapped in IOException.
            org.greenrobot.essentials.io.IoUtils.safeClose(sink);
            tmpFile.delete();
            if (outFile.exists()) {
                outFile.delete();
            }
            throw new IOException(e);
        } finally {
            org.greenrobot.essentials.io.IoUtils.safeClose(sink);
            // The body is always closed here; on success the sink is already null.
            org.greenrobot.essentials.io.IoUtils.safeClose(body);
        }
    }

    /**
     * The written temp file takes the chapter's name only once it is complete and closed.
     */
    private static void renameOrDelete(File tmpFile, File outFile) throws IOException {
        // On failure the temp file is removed so no partial "_0" file stays behind.
        if (!tmpFile.renameTo(outFile)) {
            tmpFile.delete();
            throw new IOException("Couldn't rename " + tmpFile + " to " + outFile);
        }
    }

    public void deleteSourceCache(NetBook book, NetSource source) {
        File dir = sourceDir(book, source);
        // Removes the source directory with its meta files and every chapter body.
        AndroidUtils.delete(dir);
    }

    public Executor getExecutor() {
        // Returns whichever pool is current when called.
        return executor;
    }

    public ContentSource fetchPageOrBrowser(String url, String params, String userAgent, boolean allowBrowser, int timeout) throws IOException {
        if (allowBrowser) {
            NetBookBrowser.BrowserResult result = NetBookBrowser.fetchWithParams(url, params, userAgent, timeout);
            if (result.isSuccess()) {
                // The browser result supplies both the final URL and the page content.
                return new ContentSource(result.getUrl(), result.getContent());
            } else {
                throw new IOException(result.getError());
            }
        }
        // Without the browser, the timeout argument is not used.
        return fetchPage(url, params, userAgent);
    }

    public ContentSource fetchPage(String url, String params, String userAgent) throws IOException {
        userAgent = userAgentOrDefault(userAgent);
        Headers headers = new Headers.Builder()
                .add("User-Agent", userAgent)
                .build();
        RequestBody body = null;
        if (params != null) {
            // Parses "a=1&b=2" into the fields a=1 and b=2; limit 2 keeps later '=' in the value,
            // so "k=x=y" gives k="x=y", and "c" alone gives c="".
            String[] paramArray = params.split("&");
            okhttp3.FormBody.Builder formBody = new okhttp3.FormBody.Builder();
            for (String param : paramArray) {
                String[] nv = param.split("=", 2);
                // addEncoded takes names and values as already percent-encoded.
                formBody.addEncoded(nv[0], nv.length > 1 ? nv[1] : "");
            }
            // A non-null params value always makes the request a form POST.
            body = formBody.build();
        }

        return fetchWithRequest(url, body, headers);
    }

    public ContentSource fetchWithRequest(String urlString, RequestBody body, Headers headers) throws IOException {
        Request.Builder requestBuilder = new Request.Builder()
                .url(urlString)
                .cacheControl(okhttp3.CacheControl.FORCE_NETWORK); // 强制走网络, 不使用缓存

        if (headers != null) {
            requestBuilder.headers(headers);
        }

        if (body != null) {
            // With a body the request is a POST, otherwise the default GET.
            requestBuilder.post(body);
        }

        Request request = requestBuilder.build();

        Response result = httpClient.newCall(request).execute();

        if (!result.isSuccessful()) {
            result.close();
            throw new IOException("fail status code:" + result.code());
        }

        // The URL is taken from the final request, so after redirects it is the address that was
        // actually loaded; the response stays open and the caller must close the returned stream.
        return new ContentSource(result.request().url().toString(), result.body().source().inputStream());
    }

    // 清理书架中已不存在的书籍的缓存
    private void clearStaleCaches(ObservableEmitter emitter) throws Exception {
        // Only name and author of IPUB-format books are loaded, which is enough to rebuild their
        // directory names.
        List<Book> books = SQLite.select(BookTable.name, BookTable.author)
                .from(Book.class)
                .where(BookTable.formatType.eq(FormatType.IPUB))
                .queryList();
        List<String> bookHashList = new ArrayList<>(books.size());
        for (Book book : books) {
            File bookDir = bookDirectory(book.getName(), book.getAuthor());
            // The directory name is the md5 of name@author, matching what bookDirectory creates.
            bookHashList.add(bookDir.getName());
        }
        // Every top-level entry whose name is not a current shelf book's hash is selected; with an
        // empty shelf that is every entry.
        File[] files = cacheDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return notInList(bookHashList, dir, name);
            }
        });
        // listFiles returns null when the cache root does not exist, and then nothing is deleted.
        if (files != null) {
            for (File file : files) {
                AndroidUtils.delete(file);
            }
        }
        emitter.onComplete();
    }

    private static boolean notInList(List<String> names, File dir, String name) {
        // dir is not used; the match is on the entry name alone.
        return !names.contains(name);
    }

    private void emitChapter(NetBook book, NetSource source, NetChapter chapter, ObservableEmitter emitter) throws Exception {
        // A failed download becomes false rather than an error, so a prefetch batch continues past
        // it.
        boolean cached = tryCacheChapter(book, source, chapter);
        // Exactly one value is emitted before completion.
        emitter.onNext(cached);
        emitter.onComplete();
    }

    private void deleteSourceCacheEmit(NetBook book, NetSource source, ObservableEmitter emitter) throws Exception {
        // Completes with no value, so subscribers see only completion.
        deleteSourceCache(book, source);
        emitter.onComplete();
    }

    /**
     * No-op consumer; prefetch results are not used.
     */
    private static void ignoreResult(Boolean cached) throws Exception {
    }

}
