/*
 * Base for the network requests here: a subclass supplies getRequest, and optionally getRequestV2.
 * The base wraps it so the work is subscribed on the RxJava io scheduler. The UI variants then
 * deliver results on the Android main thread, and execute subscribes to the UI variant directly.
 */
package ru.dalviza.sotalcloud.Net;

import android.support.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import ru.dalviza.sotalcloud.Menu.Assets.Category;

public abstract class BaseRequest<Type>
{

    /**
     * getRequest() is called at once on the caller's thread to build the Single. Subscription to
     * it happens only after the empty Completable signals completion on the io scheduler, so work
     * done at subscription runs there.
     */
    public Single<Type> getThreadRequest()
    {
        return Completable.complete().observeOn( Schedulers.io() ).andThen( getRequest() );
    }

    @NonNull
    public Single<Category> getThreadRequestV2()
    {
        return Completable.complete().observeOn( Schedulers.io() ).andThen( getRequestV2() );
    }

    @NonNull
    public Single<Type> getUIRequest()
    {
        // Only delivery moves to the main thread; the request itself still runs on io.
        return getThreadRequest().observeOn( AndroidSchedulers.mainThread() );
    }

    @NonNull
    public Single<Category> getUIRequestV2()
    {
        return getThreadRequestV2().observeOn( AndroidSchedulers.mainThread() );
    }

    public void execute( @NonNull SingleObserver<Type> observer )
    {
        getUIRequest().subscribe( observer );
    }
    public void execute(@NonNull Consumer<Type> successConsumer, @NonNull Consumer<Throwable> errorConsumer )
    {
        getUIRequest().subscribe(successConsumer, errorConsumer);
    }

    @NonNull
    protected abstract Single<Type> getRequest();

    /**
     * Default for requests without a V2 form; CategoryRequest overrides it.
     */
    protected Single<Category> getRequestV2()
    {
        return null;
    }
}
