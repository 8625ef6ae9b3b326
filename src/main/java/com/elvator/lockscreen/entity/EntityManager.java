/*
 * Singleton that builds, orders and drives the lock-screen entries. init creates each registered
 * class by reflection, uses its registration index as its weight, and hands every entry the one
 * background HandlerThread started in the constructor. start and stop then forward to each entry
 * in list order. A preference listener registered on the first init forwards each key change to
 * the entries and redraws the lock screen when the key belongs to an EntityKey.
 */
package com.elvator.lockscreen.entity;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Build;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elvator.lockscreen.LockScreenApplication;
import com.elvator.lockscreen.LockScreenService;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class EntityManager {
    private static EntityManager instance = new EntityManager();

    private EntityManager() {
        // Instance field initializers run before this body, so ht already exists here.
        ht.start();
    }

    public static EntityManager getDefault() {
        return instance;
    }

    private final List<Entity> entities = new ArrayList<Entity>();

    /**
     * Registration order is display order because the index becomes the weight, e.g.
     * DateTimeEntity 0 and ClockControllerEntity 10.
     */
    private static final ArrayList<Class<?>> EnumedItems = new ArrayList<Class<?>>();

    static {
        EnumedItems.add(DateTimeEntity.class);
        EnumedItems.add(TimeScheduleEntity.class);

        EnumedItems.add(TimeSchedule1Entity.class);

        EnumedItems.add(WeatherEntity.class);

        EnumedItems.add(BatteryEntity.class);
        EnumedItems.add(TelephonyEntity.class);
        EnumedItems.add(WiFiEntity.class);

        EnumedItems.add(MissedMessageEntity.class);

        EnumedItems.add(MissedCallEntity.class);

        EnumedItems.add(PushMessageEntity.class);

        EnumedItems.add(ClockControllerEntity.class);

        // From API 21 one media entry takes index 11. Below it the book and music entries take 11
        // and 12, which shifts every later weight by one.
        if (Build.VERSION.SDK_INT >= 21) {
            EnumedItems.add(MediaControlEntity.class);
        } else {
            EnumedItems.add(BookControllerEntity.class);
            EnumedItems.add(MusicControllerEntity.class);
        }


        EnumedItems.add(PowerSavingEntity.class);

        EnumedItems.add(RandomwalkEntity.class);

        EnumedItems.add(OriginDesktopEntity.class);

        EnumedItems.add(ElvatorDesktopEntity.class);

        if (LockScreenApplication.isSpecialDevice()) {
            EnumedItems.add(SuMemCleanEntity.class);
        } else {
            EnumedItems.add(MemCleanEntity.class);
        }

        EnumedItems.add(ApplicationEntity.class);
    }
    private SharedPreferences preference;
    private boolean inited = false;
    private HandlerThread ht = new HandlerThread("DefaultEntity");

    /**
     * Must follow init, since preference is null before it.
     */
    public void dispose() {
        preference.unregisterOnSharedPreferenceChangeListener(spListener);
    }

    public List<Entity> getEntities() {
        return entities;
    }

    /**
     * Matches the exact runtime class, not subclasses, and returns null when no entry of that
     * class exists.
     */
    public <T extends Entity> T getEntity(Class<T> cls) {
        if (entities != null) {
            for (Entity entity : entities) {
                if (entity.getClass() == cls) {
                    return cls.cast(entity);
                }
            }
        }
        return null;
    }

    public void init() {
        // Re-running init stops and disposes the old entries first, so their polling tasks end
        // before replacements are added.
        if (entities.size() > 0) {
            for (Entity tmpItem : entities) {
                tmpItem.stop();
                tmpItem.dispose();
            }
            entities.clear();
        }

        // A class that fails to construct is logged and skipped, but its index is still consumed,
        // which leaves a gap in the weights.
        for (int weight = 0; weight < EnumedItems.size(); weight++) {
            Class<?> clazz = EnumedItems.get(weight);
            try {
                Constructor<?> constructor = clazz.getConstructor();
                if (constructor != null) {
                    Entity entity = (Entity) constructor.newInstance();
                    entity.setWeight(weight);
                    entity.setHt(ht);
                    entities.add(entity);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        LockScreenService.refreshLockView();

        // Entries are rebuilt on every call, but the listener is registered only once.
        if (inited) {
            return;
        }
        preference = PreferenceManager
                .getDefaultSharedPreferences(LockScreenService.getInstance());
        preference
                .registerOnSharedPreferenceChangeListener(spListener);
        inited = true;
    }

    public void onChanged(String key) {
        for (Entity entity : entities) {
            entity.notifyKeyChanged(key);
        }
    }

    /**
     * SharedPreference改变的监听函数
     */
    private OnSharedPreferenceChangeListener spListener = new OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            onChanged(key);
            // Every key change is forwarded first. A redraw follows only for EntityKey keys, and
            // only once even if several keys match.
            for (EntityKey entitykey : EntityKey.values()) {
                if (entitykey.getSkey().equals(key)) {
                    LockScreenService.refreshLockView();
                    break;
                }
            }
        }
    };

    private int lastThread = 0;

    /**
     * Logs background threads whose names end in Entity, such as the manager's own DefaultEntity
     * thread, but only when their count differs from the previous call.
     */
    public void printThread() {
        List<Thread> threadList = new ArrayList<Thread>();
        ThreadGroup group;
        group = Thread.currentThread().getThreadGroup();
        ThreadGroup tparent;
        tparent = group;
        // Climbs to the root thread group so enumerate sees threads from every group.
        while (tparent != null) {
            group = tparent;
            tparent = tparent.getParent();
        }

        // activeCount is only an estimate, so the array is doubled; count then trims the result to
        // the slots actually filled.
        Thread[] threads = new Thread[group.activeCount() * 2];
        int count = group.enumerate(threads);
        Thread[] threads2 = new Thread[count];
        System.arraycopy(threads, 0, threads2, 0, count);
        threadList.clear();
        for (Thread t : threads2) {
            if (t.getName() != null && t.getName().endsWith("Entity")) {
                threadList.add(t);
            }
        }
        if (lastThread != threadList.size()) {
            lastThread = threadList.size();
            Log.d("DMDT", "[后台线程] :" + lastThread);
            for (Thread t : threadList) {
                Log.d("DMDT", t.getName());
            }
        }
    }

    public void start() {
        for (Entity entity : entities) {
            entity.start();
        }
    }

    public void stop() {
        for (Entity entity : entities) {
            entity.stop();
        }
    }
}
