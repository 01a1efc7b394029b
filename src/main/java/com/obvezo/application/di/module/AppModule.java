/*
 * @Singleton makes the component build this Gson once and hand the same one back.
 */
package com.obvezo.application.di.module;

import com.google.gson.Gson;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {

    @Provides
    @Singleton
    Gson provideGson() {
        return new Gson();
    }
}
