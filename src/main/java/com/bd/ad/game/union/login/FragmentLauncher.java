/*
 * Builder for fragments with arguments: builder(class) starts an empty Bundle, the put methods
 * fill it, and build() creates the fragment by reflection and attaches the Bundle.
 */
package com.bd.ad.game.union.login;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public final class FragmentLauncher {

    public static FragmentArgsBuilder builder(Class<? extends Fragment> fragmentClass) {
        return new FragmentArgsBuilder(fragmentClass);
    }

    public static class FragmentArgsBuilder {
        private Class<? extends Fragment> fragmentClass;
        private Bundle args;

        private FragmentArgsBuilder(Class<? extends Fragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
            this.args = new Bundle();
        }

        public FragmentArgsBuilder putInt(String key, int value) {
            args.putInt(key, value);
            return this;
        }

        public FragmentArgsBuilder putString(String key, String value) {
            args.putString(key, value);
            return this;
        }

        public FragmentArgsBuilder putLong(String key, long value) {
            args.putLong(key, value);
            return this;
        }

        /**
         * Null is ignored, and keys already present are overwritten.
         */
        public FragmentArgsBuilder putAll(Bundle bundle) {
            if (bundle != null) {
                args.putAll(bundle);
            }
            return this;
        }

        /**
         * newInstance needs a public no-argument constructor. If construction fails, the exception
         * is printed and null is returned, so callers get null instead of an exception. Arguments
         * are set only when at least one value was put; otherwise getArguments() stays null.
         */
        public Fragment build() {
            try {
                Fragment fragment = fragmentClass.newInstance();
                if (!args.isEmpty()) {
                    fragment.setArguments(args);
                }
                return fragment;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
