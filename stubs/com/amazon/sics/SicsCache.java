// Stand-in for the SICS image cache library (com.amazon.sics), written from the launcher's calls.
package com.amazon.sics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The cache made by {@link SicsCaches#createCache}. Images move between NotLoaded, Downloaded (a
 * file on disk) and Available (a decoded drawable in memory) as requested. Downloads and decoding
 * run on worker threads, highest priority first; state changes are applied and reported on the
 * cache's looper. Requests made inside a transaction take effect on commit; requests made outside
 * one take effect at once.
 */
final class SicsCache implements ISicsCache {
    private static final int WORKERS = 3;
    private static final int TIMEOUT_MS = 15000;

    private final SicsConfigs.Config config;
    private final Context context;
    private final Handler handler;
    private final ThreadPoolExecutor workers;
    private final Object lock = new Object();
    private final Map<IFileIdentifier, Image> images = new HashMap<>();
    private final List<ISicsObserver> observers = new CopyOnWriteArrayList<>();
    private final ThreadLocal<Map<Image, Request>> transaction = new ThreadLocal<>();
    private final List<Map<Image, Request>> openTransactions = new ArrayList<>();
    private final AtomicLong sequence = new AtomicLong();
    private volatile boolean ready;
    private volatile boolean shutdown;

    SicsCache(final SicsConfigs.Config config, final Looper looper) {
        this.config = config;
        this.context = config.context;
        this.handler = new Handler(looper);
        workers = new ThreadPoolExecutor(WORKERS, WORKERS, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
        workers.allowCoreThreadTimeOut(true);
        workers.execute(new Task(Long.MAX_VALUE) {
            @Override
            public void run() {
                final File dir = config.dlCacheDir;
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    log(Log.ERROR, "Cannot create download directory " + dir, null);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (shutdown) {
                            return;
                        }
                        ready = true;
                        for (ISicsObserver o : observers) {
                            o.onSicsReady();
                        }
                    }
                });
            }
        });
    }

    @Override
    public ISicsConfig getConfig() {
        return config;
    }

    @Override
    public void registerObserver(final ISicsObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void deregisterObserver(final ISicsObserver observer) {
        observers.remove(observer);
    }

    private void checkReady() throws SicsNotReadyException {
        if (!ready || shutdown) {
            throw new SicsNotReadyException(shutdown ? "Cache is shut down" : "Cache is not ready yet");
        }
    }

    @Override
    public boolean startTransaction() throws SicsNotReadyException {
        return startTransaction(null);
    }

    @Override
    public boolean startTransaction(final String transactionName) throws SicsNotReadyException {
        checkReady();
        if (transaction.get() != null) {
            return false;
        }
        final Map<Image, Request> requests = new LinkedHashMap<>();
        transaction.set(requests);
        synchronized (openTransactions) {
            openTransactions.add(requests);
        }
        return true;
    }

    @Override
    public boolean commitTransaction() throws SicsNotReadyException, SicsTransactionException, SicsIllegalStateException {
        final Map<Image, Request> requests = transaction.get();
        transaction.remove();
        if (requests == null) {
            throw new SicsIllegalStateException("No transaction started on this thread");
        }
        synchronized (openTransactions) {
            openTransactions.remove(requests);
        }
        checkReady();
        for (Map.Entry<Image, Request> e : requests.entrySet()) {
            e.getKey().apply(e.getValue());
        }
        return true;
    }

    @Override
    public void cancelAllTransactions() throws SicsNotReadyException {
        synchronized (openTransactions) {
            for (Map<Image, Request> requests : openTransactions) {
                requests.clear();
            }
        }
    }

    @Override
    public ISicsImage get(final IFileIdentifier fileIdentifier) throws SicsNotReadyException {
        checkReady();
        synchronized (lock) {
            Image image = images.get(fileIdentifier);
            if (image == null) {
                image = new Image(fileIdentifier);
                image.state = isOnDisk(fileIdentifier) ? SicsImageState.Downloaded : SicsImageState.NotLoaded;
                image.previous = image.state;
                images.put(fileIdentifier, image);
            }
            image.refCount++;
            return image;
        }
    }

    private List<ISicsImage> select(final SicsQuery query) {
        final List<ISicsImage> result = new ArrayList<>();
        synchronized (lock) {
            for (Image image : images.values()) {
                if (query.matches(image)) {
                    result.add(image);
                }
            }
        }
        return result;
    }

    @Override
    public Iterable<ISicsImage> query(final SicsOperationProgress progress, final SicsImageState state)
            throws SicsNotReadyException {
        checkReady();
        return select(new SicsQuery() {
            @Override
            public boolean matches(final ISicsImage image) {
                return image.getImageState(progress) == state;
            }
        });
    }

    @Override
    public Iterable<ISicsImage> query(final SicsOperationProgress progress, final boolean isCsr) throws SicsNotReadyException {
        checkReady();
        return select(new SicsQuery() {
            @Override
            public boolean matches(final ISicsImage image) {
                return image.getCsr(progress) == isCsr;
            }
        });
    }

    @Override
    public Iterable<ISicsImage> query(final SicsQuery sicsQuery) throws SicsNotReadyException {
        checkReady();
        return select(sicsQuery);
    }

    @Override
    public void shutdown() throws SicsNotReadyException {
        if (shutdown) {
            throw new SicsNotReadyException("Cache already shut down");
        }
        shutdown = true;
        ready = false;
        workers.shutdownNow();
        synchronized (lock) {
            for (Image image : images.values()) {
                image.drawable = null;
            }
            images.clear();
        }
    }

    @Override
    public boolean isShutdown() {
        return shutdown;
    }

    @Override
    public boolean isReady() {
        return ready && !shutdown;
    }

    /** Drops decoded images beyond the configured number, lowest priority first. */
    @Override
    public void trimMemory() throws SicsNotReadyException {
        checkReady();
        handler.post(new Runnable() {
            @Override
            public void run() {
                enforceAvailableLimit(config.maxAvailableImages);
            }
        });
    }

    @Override
    public void evictAllAvailableAndTrim(final SicsImageState target) throws SicsNotReadyException {
        checkReady();
        final List<Image> available = new ArrayList<>();
        synchronized (lock) {
            for (Image image : images.values()) {
                if (image.state == SicsImageState.Available) {
                    available.add(image);
                }
            }
        }
        for (Image image : available) {
            image.apply(new Request(target, null, null));
        }
    }

    @Override
    public SicsMode getModeUsed() {
        return SicsMode.Auto;
    }

    /** Runs on the looper after an image became Available. */
    private void enforceAvailableLimit(final int max) {
        final List<Image> available = new ArrayList<>();
        synchronized (lock) {
            for (Image image : images.values()) {
                if (image.state == SicsImageState.Available) {
                    available.add(image);
                }
            }
        }
        if (available.size() <= max) {
            return;
        }
        Collections.sort(available, (a, b) -> a.priority != b.priority
                ? Long.compare(a.priority, b.priority) : Long.compare(a.lastUse, b.lastUse));
        for (int i = 0; i < available.size() - max; i++) {
            available.get(i).apply(new Request(SicsImageState.Downloaded, null, null));
        }
    }

    private boolean isOnDisk(final IFileIdentifier id) {
        final String name = id.getFilename();
        if (id.isLocal()) {
            return new File(localPath(name)).exists();
        }
        for (SchemeResolver resolver : config.schemeResolvers) {
            if (resolver.handles(name)) {
                return false;
            }
        }
        return new File(config.dlCacheDir, id.getDlFilename()).exists();
    }

    private static String localPath(final String name) {
        return name.startsWith("file://") ? name.substring("file://".length()) : name;
    }

    /** Returns the local file holding the image, downloading or making it first if needed. */
    private String fetch(final IFileIdentifier id) throws Exception {
        final String name = id.getFilename();
        if (id.isLocal()) {
            final String path = localPath(name);
            if (!new File(path).exists()) {
                throw new FileNotFoundException(path);
            }
            return path;
        }
        for (SchemeResolver resolver : config.schemeResolvers) {
            if (resolver.handles(name)) {
                final DownloadSchemeResolver dl = resolver.getDownloadSchemeResolver();
                String path = dl.getDownloadedPath(name);
                if (path == null) {
                    path = dl.download(name);
                }
                if (path == null || !new File(path).exists()) {
                    throw new FileNotFoundException("No file for " + name);
                }
                return path;
            }
        }
        final File target = new File(config.dlCacheDir, id.getDlFilename());
        if (target.exists()) {
            return target.getAbsolutePath();
        }
        if (!config.dlCacheDir.isDirectory()) {
            config.dlCacheDir.mkdirs();
        }
        final File temp = new File(config.dlCacheDir, id.getDlFilename() + ".part");
        final String lower = name.toLowerCase();
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            if (lower.startsWith("http://") || lower.startsWith("https://")) {
                connection = (HttpURLConnection) new URL(name).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setInstanceFollowRedirects(true);
                final int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code + " for " + name);
                }
                in = connection.getInputStream();
            } else if (lower.startsWith("content://") || lower.startsWith("android.resource://")) {
                in = context.getContentResolver().openInputStream(Uri.parse(name));
                if (in == null) {
                    throw new FileNotFoundException(name);
                }
            } else {
                throw new IOException("Unsupported scheme: " + name);
            }
            try (OutputStream out = new FileOutputStream(temp)) {
                final byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            if (!temp.renameTo(target)) {
                throw new IOException("Cannot move download to " + target);
            }
            return target.getAbsolutePath();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            temp.delete();
        }
    }

    private void log(final int level, final String message, final Throwable t) {
        if (level >= Log.VERBOSE + config.logLevel.ordinal() && config.logLevel != SicsLogLevel.None) {
            Log.println(level, config.tag, message + (t != null ? ": " + Log.getStackTraceString(t) : ""));
        }
    }

    /** Work for the pool: higher priority first, then first come. */
    private abstract class Task implements Runnable, Comparable<Task> {
        final long priority;
        final long seq = sequence.incrementAndGet();

        Task(final long priority) {
            this.priority = priority;
        }

        @Override
        public int compareTo(final Task other) {
            return priority != other.priority ? Long.compare(other.priority, priority) : Long.compare(seq, other.seq);
        }
    }

    /** Requested changes of one image; null fields stay as they are. */
    static final class Request {
        SicsImageState state;
        Long priority;
        Boolean csr;

        Request(final SicsImageState state, final Long priority, final Boolean csr) {
            this.state = state;
            this.priority = priority;
            this.csr = csr;
        }
    }

    final class Image implements ISicsImage {
        final IFileIdentifier id;
        final List<ISicsObserver> imageObservers = new CopyOnWriteArrayList<>();
        int refCount;
        SicsImageState state;
        SicsImageState previous;
        SicsImageState pending;
        long priority;
        Long pendingPriority;
        boolean csr;
        Boolean pendingCsr;
        Object userObject;
        Drawable drawable;
        long lastUse;
        /** Raised by every new state request, so older work stops applying its result. */
        int generation;

        Image(final IFileIdentifier id) {
            this.id = id;
        }

        @Override
        public IFileIdentifier getFileIdentifier() {
            return id;
        }

        @Override
        public boolean isValid() {
            synchronized (lock) {
                return !shutdown && refCount > 0;
            }
        }

        @Override
        public void registerObserver(final ISicsObserver observer) {
            if (!imageObservers.contains(observer)) {
                imageObservers.add(observer);
            }
        }

        @Override
        public void deregisterObserver(final ISicsObserver observer) {
            imageObservers.remove(observer);
        }

        private Request staged() {
            final Map<Image, Request> requests = transaction.get();
            if (requests == null) {
                return null;
            }
            Request r = requests.get(this);
            if (r == null) {
                r = new Request(null, null, null);
                requests.put(this, r);
            }
            return r;
        }

        @Override
        public void requestImageState(final SicsImageState s) throws SicsTransactionException {
            if (s == null) {
                throw new SicsTransactionException("Null state requested for " + id);
            }
            final Request r = staged();
            if (r != null) {
                r.state = s;
            } else {
                apply(new Request(s, null, null));
            }
        }

        @Override
        public SicsImageState getImageState(final SicsOperationProgress progress) {
            synchronized (lock) {
                switch (progress) {
                    case Previous:
                        return previous;
                    case Pending:
                        return pending;
                    default:
                        return state;
                }
            }
        }

        @Override
        public void requestCsr(final boolean isCsr) throws SicsTransactionException {
            final Request r = staged();
            if (r != null) {
                r.csr = isCsr;
            } else {
                apply(new Request(null, null, isCsr));
            }
        }

        @Override
        public boolean getCsr(final SicsOperationProgress progress) {
            synchronized (lock) {
                return progress == SicsOperationProgress.Pending && pendingCsr != null ? pendingCsr : csr;
            }
        }

        @Override
        public void requestPriority(final long p) throws SicsTransactionException {
            final Request r = staged();
            if (r != null) {
                r.priority = p;
            } else {
                apply(new Request(null, p, null));
            }
        }

        @Override
        public long getPriority(final SicsOperationProgress progress) {
            synchronized (lock) {
                return progress == SicsOperationProgress.Pending && pendingPriority != null ? pendingPriority : priority;
            }
        }

        @Override
        public void setUserObject(final Object o) {
            userObject = o;
        }

        @Override
        public Object getUserObject() {
            return userObject;
        }

        @Override
        public Drawable getDrawable() {
            synchronized (lock) {
                lastUse = System.nanoTime();
                return state == SicsImageState.Available ? drawable : null;
            }
        }

        @Override
        public void release() throws SicsIllegalStateException {
            synchronized (lock) {
                if (refCount <= 0) {
                    throw new SicsIllegalStateException("Image released more often than got: " + id);
                }
                refCount--;
                if (refCount == 0 && state == SicsImageState.NotLoaded && pending == null && imageObservers.isEmpty()) {
                    images.remove(id);
                }
            }
        }

        /** Takes a request into effect and starts the work it needs. */
        void apply(final Request r) {
            final int gen;
            final long prio;
            final SicsImageState target;
            synchronized (lock) {
                if (r.priority != null) {
                    priority = r.priority;
                    pendingPriority = null;
                }
                if (r.csr != null) {
                    csr = r.csr;
                    pendingCsr = null;
                }
                if (r.state == null || shutdown) {
                    return;
                }
                if (r.state == state && pending == null) {
                    return;
                }
                pending = r.state;
                gen = ++generation;
                prio = priority;
                target = r.state;
            }
            workers.execute(new Task(prio) {
                @Override
                public void run() {
                    reach(target, gen);
                }
            });
        }

        /** Runs on a worker: brings the image to the target state. */
        private void reach(final SicsImageState target, final int gen) {
            synchronized (lock) {
                if (gen != generation) {
                    return;
                }
            }
            Drawable decoded = null;
            try {
                if (target == SicsImageState.NotLoaded) {
                    if (!id.isLocal()) {
                        new File(config.dlCacheDir, id.getDlFilename()).delete();
                    }
                } else {
                    final String path;
                    try {
                        path = fetch(id);
                    } catch (Exception e) {
                        fail(gen, new SicsError(id, id.isLocal() ? SicsError.Type.OpenFileError : SicsError.Type.DownloadError,
                                e instanceof IOException ? SicsError.Cause.Network : SicsError.Cause.Unknown, e));
                        return;
                    }
                    if (target == SicsImageState.Available) {
                        decoded = SicsDrawableFactory.getDrawable(context, path, config.maxWidth, config.maxHeight);
                        if (decoded == null) {
                            fail(gen, new SicsError(id, SicsError.Type.OpenFileError, SicsError.Cause.Decode, null));
                            return;
                        }
                    }
                }
            } catch (RuntimeException e) {
                fail(gen, new SicsError(id, SicsError.Type.Other, SicsError.Cause.Unknown, e));
                return;
            }
            final Drawable result = decoded;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (gen != generation || shutdown) {
                            return;
                        }
                        previous = state;
                        state = target;
                        pending = null;
                        drawable = result;
                        lastUse = System.nanoTime();
                    }
                    for (ISicsObserver o : imageObservers) {
                        o.onSicsImageChanged(Image.this);
                    }
                    for (ISicsObserver o : observers) {
                        o.onSicsImageChanged(Image.this);
                    }
                    if (target == SicsImageState.Available) {
                        enforceAvailableLimit(config.maxAvailableImages);
                    }
                }
            });
        }

        private void fail(final int gen, final SicsError error) {
            log(Log.WARN, "Image " + id + " failed: " + error.getDescription(), null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (gen != generation || shutdown) {
                            return;
                        }
                        pending = null;
                    }
                    for (ISicsObserver o : imageObservers) {
                        o.onSicsError(Image.this, error);
                    }
                    for (ISicsObserver o : observers) {
                        o.onSicsError(Image.this, error);
                    }
                }
            });
        }

        @Override
        public String toString() {
            return "SicsImage[" + id + ", " + state + (pending != null ? " -> " + pending : "") + "]";
        }

    }
}
