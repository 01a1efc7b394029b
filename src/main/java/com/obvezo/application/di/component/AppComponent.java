/*
 * Dagger generates the implementation; gson() returns the one Gson that AppModule provides for
 * each component instance.
 */
package com.obvezo.application.di.component;

import com.google.gson.Gson;
import com.obvezo.application.di.module.AppModule;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    Gson gson();
}
