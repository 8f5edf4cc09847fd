/*
 * Singleton no-argument function that builds a fresh PermissionAdapter each time it is invoked.
 * PermissionDialog passes it to a lazy holder, so its adapter is created only on first use.
 */
package app.dialog;

import app.adapter.PermissionAdapter;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PermissionAdapterFactory extends Lambda<PermissionAdapter> implements Function0<PermissionAdapter> {
    public static final PermissionAdapterFactory INSTANCE = new PermissionAdapterFactory();

    public PermissionAdapterFactory() {
        super(0);
    }

    @Override
    public final PermissionAdapter invoke() {
        return new PermissionAdapter();
    }
}
