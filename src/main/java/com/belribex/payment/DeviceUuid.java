/*
 * Derives a name-based UUID per device from one chosen identifier plus a did, the package name and
 * a fixed suffix. Its short form is also stored under a per-type name, and a value is written only
 * when it differs from the one already stored.
 */
package com.belribex.payment;

import android.content.Context;

import com.belribex.chunk.DeviceIdUtils;
import com.belribex.commons.util.UuidShortener;

import java.util.UUID;

public final class DeviceUuid {
    /**
     * 生成uuid
     */
    private static String generateUuid(Context ctx, int typ) {
        // typ 1 and any unlisted value both use getImei, so typ 0 and typ 1 hash the same
        // identifier.
        String id;
        switch (typ) {
            case 1:
                id = DeviceIdUtils.getImei(ctx);
                break;
            case 2:
                id = DeviceIdUtils.getAndroidId(ctx);
                break;
            case 3:
                id = DeviceIdUtils.getSerial(ctx);
                break;
            default:
                id = DeviceIdUtils.getImei(ctx);
                break;
        }

        return DeviceUuid.buildUuid(ctx, id);
    }

    /**
     * 构建uuid
     */
    private static String buildUuid(Context ctx, String id) {
        String coid = "com.belribex";
        String did = DeviceIdUtils.getDid(ctx, coid);
        // A null id is concatenated as "null". nameUUIDFromBytes is deterministic, so the same
        // inputs always give the same UUID.
        String uniq = id + did + ctx.getPackageName() + "belribex.com";
        return UUID.nameUUIDFromBytes(uniq.getBytes()).toString();
    }

    public static void saveIds(Context ctx, int typ) {
        String uuid = generateUuid(ctx, typ);
        String uid = UuidShortener.toShortString(UUID.fromString(uuid));
        // Example: for package "a.b", typ 1 uses "a.b" and typ 2 uses "a.b2".
        String name = typ == 1 ? ctx.getPackageName() : ctx.getPackageName() + typ;
        if (!uuid.equals(loadUuid(ctx, typ))) {
            DeviceIdUtils.saveId(ctx, name, "uuid", uuid);
        }
        if (!uid.equals(DeviceUuid.loadUid(ctx, typ))) {
            DeviceIdUtils.saveId(ctx, name, "uid", uid);
        }
    }

    private static String loadUuid(Context ctx, int typ) {
        String id = typ == 1 ? ctx.getPackageName() : ctx.getPackageName() + typ;
        return DeviceIdUtils.resolveId(ctx, id, "uuid", true);
    }

    private static String loadUid(Context ctx, int typ) {
        String id = typ == 1 ? ctx.getPackageName() : ctx.getPackageName() + typ;
        return DeviceIdUtils.resolveId(ctx, id, "uid", false);
    }
}
