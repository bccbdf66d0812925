package com.syvotec.wozhuan3.db;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvotec.wozhuan3.domain.Rule;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules, kept as one JSON list under a settings key (user.rules). A rule is known by its
 * creation time.
 */
public class RuleDao {
    private static final Gson gson = new Gson();

    public static List<Rule> loadAll(Context context, String key) {
        String json = SettingsDao.getInstance(context).load(context, key);
        List<Rule> rules = json == null ? null : gson.fromJson(json, new TypeToken<List<Rule>>() {
        }.getType());
        return rules == null ? new ArrayList<>() : rules;
    }

    /** Adds the rule, or replaces the stored rule with the same creation time. */
    public static void save(Context context, Rule rule, String key) {
        List<Rule> rules = loadAll(context, key);
        rules.removeIf(r -> r.getCreateTime() == rule.getCreateTime());
        rules.add(rule);
        SettingsDao.getInstance(context).save(context, key, gson.toJson(rules));
    }
}
