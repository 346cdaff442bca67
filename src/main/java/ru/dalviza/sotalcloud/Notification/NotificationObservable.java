package ru.dalviza.sotalcloud.Notification;

import io.reactivex.Single;

import java.util.UUID;

/**
 * Id under which this app instance receives notifications; the v1 and v2 logins send it as the
 * device id. It is made once per run.
 */
public class NotificationObservable
{
    public static final Single<String> instance = Single.just(UUID.randomUUID().toString());
}
