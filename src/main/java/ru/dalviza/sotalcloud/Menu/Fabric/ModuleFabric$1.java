package ru.dalviza.sotalcloud.Menu.Fabric;

import android.support.annotation.NonNull;

import io.reactivex.CompletableEmitter;
import io.reactivex.functions.Consumer;

/**
 * Error consumer that passes any failure on to the wrapped Completable emitter. The fabric field
 * is never read.
 */
class ModuleFabric$1 implements Consumer<Throwable> {
    final ModuleFabric fabric;
    final CompletableEmitter emitter;

    ModuleFabric$1(ModuleFabric fabric, CompletableEmitter emitter) {
        this.fabric = fabric;
        this.emitter = emitter;
    }

    @Override
    public void accept(@NonNull Throwable e) throws Exception {
        this.emitter.onError(e);
    }
}
