// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package com.mojang.blaze3d.platform;

import static org.lwjgl.glfw.GLFW.*;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

/** Keys by type and code (GLFW key codes), named as the game names them ("key.keyboard.h", "key.mouse.left"). */
public class InputConstants {
    private static final Map<String, Key> NAME_MAP = new HashMap<>();
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(GLFW_KEY_UNKNOWN);

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == GLFW_KEY_UNKNOWN ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    /** The key with this name; keyboard names are found among all GLFW key codes, others parse their number. */
    public static Key getKey(String name) {
        synchronized (NAME_MAP) {
            Key known = NAME_MAP.get(name);
            if (known != null) {
                return known;
            }
        }
        for (int code = GLFW_KEY_SPACE; code <= GLFW_KEY_LAST; code++) {
            if (name.equals(keyboardName(code))) {
                return Type.KEYSYM.getOrCreate(code);
            }
        }
        for (Type type : Type.values()) {
            if (type != Type.KEYSYM && name.startsWith(type.defaultPrefix + ".")) {
                String rest = name.substring(type.defaultPrefix.length() + 1);
                int code = switch (rest) {
                    case "left" -> GLFW_MOUSE_BUTTON_LEFT + 1;
                    case "right" -> GLFW_MOUSE_BUTTON_RIGHT + 1;
                    case "middle" -> GLFW_MOUSE_BUTTON_MIDDLE + 1;
                    default -> Integer.parseInt(rest);
                };
                return type.getOrCreate(type == Type.MOUSE ? code - 1 : code);
            }
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    private static String keyboardName(int code) {
        String suffix = switch (code) {
            case GLFW_KEY_UNKNOWN -> "unknown";
            case GLFW_KEY_SPACE -> "space";
            case GLFW_KEY_APOSTROPHE -> "apostrophe";
            case GLFW_KEY_COMMA -> "comma";
            case GLFW_KEY_MINUS -> "minus";
            case GLFW_KEY_PERIOD -> "period";
            case GLFW_KEY_SLASH -> "slash";
            case GLFW_KEY_SEMICOLON -> "semicolon";
            case GLFW_KEY_EQUAL -> "equal";
            case GLFW_KEY_LEFT_BRACKET -> "left.bracket";
            case GLFW_KEY_BACKSLASH -> "backslash";
            case GLFW_KEY_RIGHT_BRACKET -> "right.bracket";
            case GLFW_KEY_GRAVE_ACCENT -> "grave.accent";
            case GLFW_KEY_ESCAPE -> "escape";
            case GLFW_KEY_ENTER -> "enter";
            case GLFW_KEY_TAB -> "tab";
            case GLFW_KEY_BACKSPACE -> "backspace";
            case GLFW_KEY_INSERT -> "insert";
            case GLFW_KEY_DELETE -> "delete";
            case GLFW_KEY_RIGHT -> "right";
            case GLFW_KEY_LEFT -> "left";
            case GLFW_KEY_DOWN -> "down";
            case GLFW_KEY_UP -> "up";
            case GLFW_KEY_PAGE_UP -> "page.up";
            case GLFW_KEY_PAGE_DOWN -> "page.down";
            case GLFW_KEY_HOME -> "home";
            case GLFW_KEY_END -> "end";
            case GLFW_KEY_CAPS_LOCK -> "caps.lock";
            case GLFW_KEY_SCROLL_LOCK -> "scroll.lock";
            case GLFW_KEY_NUM_LOCK -> "num.lock";
            case GLFW_KEY_PRINT_SCREEN -> "print.screen";
            case GLFW_KEY_PAUSE -> "pause";
            case GLFW_KEY_KP_DECIMAL -> "keypad.decimal";
            case GLFW_KEY_KP_DIVIDE -> "keypad.divide";
            case GLFW_KEY_KP_MULTIPLY -> "keypad.multiply";
            case GLFW_KEY_KP_SUBTRACT -> "keypad.subtract";
            case GLFW_KEY_KP_ADD -> "keypad.add";
            case GLFW_KEY_KP_ENTER -> "keypad.enter";
            case GLFW_KEY_KP_EQUAL -> "keypad.equal";
            case GLFW_KEY_LEFT_SHIFT -> "left.shift";
            case GLFW_KEY_LEFT_CONTROL -> "left.control";
            case GLFW_KEY_LEFT_ALT -> "left.alt";
            case GLFW_KEY_LEFT_SUPER -> "left.win";
            case GLFW_KEY_RIGHT_SHIFT -> "right.shift";
            case GLFW_KEY_RIGHT_CONTROL -> "right.control";
            case GLFW_KEY_RIGHT_ALT -> "right.alt";
            case GLFW_KEY_RIGHT_SUPER -> "right.win";
            case GLFW_KEY_MENU -> "menu";
            default -> {
                if (code >= GLFW_KEY_0 && code <= GLFW_KEY_9 || code >= GLFW_KEY_A && code <= GLFW_KEY_Z) {
                    yield String.valueOf(Character.toLowerCase((char) code));
                } else if (code >= GLFW_KEY_F1 && code <= GLFW_KEY_F25) {
                    yield "f" + (code - GLFW_KEY_F1 + 1);
                } else if (code >= GLFW_KEY_KP_0 && code <= GLFW_KEY_KP_9) {
                    yield "keypad." + (code - GLFW_KEY_KP_0);
                }
                yield null;
            }
        };
        return suffix == null ? null : "key.keyboard." + suffix;
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String defaultPrefix;
        private final Map<Integer, Key> map = new HashMap<>();

        Type(String defaultPrefix) {
            this.defaultPrefix = defaultPrefix;
        }

        public synchronized Key getOrCreate(int keyCode) {
            Key key = map.get(keyCode);
            if (key == null) {
                key = new Key(nameOf(keyCode), this, keyCode);
                map.put(keyCode, key);
            }
            return key;
        }

        private String nameOf(int code) {
            if (this == KEYSYM) {
                String name = keyboardName(code);
                return name != null ? name : defaultPrefix + "." + code;
            }
            if (this == MOUSE) {
                return defaultPrefix + "." + switch (code) {
                    case GLFW_MOUSE_BUTTON_LEFT -> "left";
                    case GLFW_MOUSE_BUTTON_RIGHT -> "right";
                    case GLFW_MOUSE_BUTTON_MIDDLE -> "middle";
                    default -> String.valueOf(code + 1);
                };
            }
            return defaultPrefix + "." + code;
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
            synchronized (NAME_MAP) {
                NAME_MAP.put(name, this);
            }
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /**
         * In this stub every key gives its translatable name. The game differs: for keyboard and
         * scancode keys it shows the character GLFW reports for the current layout when there is
         * one, and for mouse buttons without a translation it uses a generic numbered label.
         */
        public Component getDisplayName() {
            return Component.translatable(name);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key other && other.type == type && other.value == value;
        }

        @Override
        public int hashCode() {
            return 31 * type.hashCode() + value;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
