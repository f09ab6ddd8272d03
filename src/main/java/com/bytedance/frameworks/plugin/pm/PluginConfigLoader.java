/*
 * Reads the bundled asset plugins.conf as a JSON array and turns each object entry into a
 * PluginState holding its package name, library name, type bits and load policy. A read or parse
 * failure, or an empty array, yields an empty list.
 */
package com.bytedance.frameworks.plugin.pm;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.frameworks.plugin.model.PluginState;
import com.bytedance.frameworks.plugin.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginConfigLoader {
	/**
	 * 读取 plugins.conf
	 *
	 * @return 插件资料清单
	 */
	public static Collection<PluginState> loadPluginConfigs(Context ctx) {
		String pluginsConfig = null;
		try {
			InputStream is = ctx.getAssets().open("plugins.conf");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			IoUtils.copy(is, bos);
			pluginsConfig = bos.toString();
		} catch (Exception e) {
			// A missing or unreadable asset leaves the text null, so the method falls through to
			// the empty list.
			pluginsConfig = null;
		}

		if (!TextUtils.isEmpty(pluginsConfig)) {
			try {
				JSONArray array = new JSONArray(pluginsConfig);
				if (array.length() > 0) {
					List<PluginState> configs = new ArrayList<PluginState>();
	
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						if (json == null)
							continue;
						PluginState state = new PluginState();
						state.packageName = json.optString("packageName");
						state.name = state.packageName;
						state.libName = json.optString("pluginName");
						state.priority = json.optInt("pluginType");
						int loadSign = json.optInt("loadSign");
						// A missing loadSign reads as 0 through optInt and gives LAZY; only the
						// value 1 gives RIGHTNOW.
						state.installPolicy = loadSign == 1 ? PluginState.LoadPolicy.RIGHTNOW
								: PluginState.LoadPolicy.LAZY;
	
						// Bit 0x4 of pluginType overrides loadSign: pluginType 5 with loadSign 0
						// still loads RIGHTNOW.
						if ((state.priority & 0x4) != 0) {
							state.installPolicy = PluginState.LoadPolicy.RIGHTNOW;
						}
						configs.add(state);
					}
					
					return configs;
				}
			} catch (Exception e) {
			}
		}

		return Collections.emptyList();
	}

}
