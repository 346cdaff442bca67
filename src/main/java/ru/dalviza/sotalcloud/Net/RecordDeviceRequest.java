/*
 * Loads the list of recording devices. getRequest sends the standard record-device-list request
 * with no parameters and maps the JSON reply through RecordDevice.mapFunction into a list.
 * create() returns a new instance.
 */
package ru.dalviza.sotalcloud.Net;

import android.support.annotation.NonNull;

import io.reactivex.Single;

import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.RecordDevice;

public class RecordDeviceRequest extends BaseListRequest<RecordDevice>
{
    /**
     * Static, so all instances share one request function for this endpoint.
     */
    private static final RequestFunction recordDeviceListRequest = RequestFunction.getStandard(RequestLinkService.Type.recordDeviceList);
    
    @NonNull
    public static RecordDeviceRequest create()
    {
        return new RecordDeviceRequest();
    }
    
    @NonNull
    @Override
    protected Single<List<RecordDevice>> getRequest()
    {
        // No observeOn is added, so the request runs on the thread that subscribes to the returned
        // Single.
        return Single.just(RequestSource.empty())
                .map(recordDeviceListRequest)
                .map(RecordDevice.mapFunction());
    }
}
