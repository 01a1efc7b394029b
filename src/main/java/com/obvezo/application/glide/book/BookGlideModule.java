/*
 * Teaches Glide one new model type, PubImageResource, which it turns into an InputStream read from
 * the pub book. The factory hands out a fresh, stateless ImageLoader. The loader keys each load on
 * the model's toString and creates an ImageFetcher. The fetcher opens the stream in loadData and
 * closes it in cleanup, the order in which Glide calls them.
 */
package com.obvezo.application.glide.book;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.signature.ObjectKey;

import org.greenrobot.essentials.io.IoUtils;

import java.io.InputStream;

/**
 * Lets Glide load the images of pub books (declared in the manifest): the bytes come from the book
 * itself through PubBook.openResource.
 */
public class BookGlideModule implements GlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // append places this loader after Glide's own, none of which take a PubImageResource, so
        // it serves every such model.
        registry.append(PubImageResource.class, InputStream.class, new ModelLoaderFactory<PubImageResource, InputStream>() {
            @NonNull
            @Override
            public ModelLoader<PubImageResource, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
                return new ImageLoader();
            }

            @Override
            public void teardown() {
            }
        });
    }

    private static class ImageLoader implements ModelLoader<PubImageResource, InputStream> {

        @Override
        public LoadData<InputStream> buildLoadData(@NonNull PubImageResource model, int width, int height, @NonNull Options options) {
            // The key is the string bookPath#chapterId#src, so models with equal strings share
            // cached data whatever book object or size they carry.
            return new LoadData<>(new ObjectKey(model.toString()), new ImageFetcher(model));
        }

        @Override
        public boolean handles(@NonNull PubImageResource model) {
            return true;
        }
    }

    private static class ImageFetcher implements DataFetcher<InputStream> {

        private final PubImageResource model;
        /**
         * Kept so cleanup can close what loadData opened; it stays null if opening failed.
         */
        private InputStream stream;

        ImageFetcher(PubImageResource model) {
            this.model = model;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            try {
                // openResource resolves src against the page given by chapterId. Any exception it
                // throws, checked or not, becomes a failed load instead of escaping into Glide's
                // worker.
                stream = model.book.openResource(model.chapterId, model.src);
                callback.onDataReady(stream);
            } catch (Exception e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            // Glide calls cleanup once the load has ended, whether it succeeded or failed, so the
            // stream is closed after its data has been used.
            IoUtils.safeClose(stream);
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the bytes come from the device, which its disk-cache strategy
            // takes into account.
            return DataSource.LOCAL;
        }
    }
}
