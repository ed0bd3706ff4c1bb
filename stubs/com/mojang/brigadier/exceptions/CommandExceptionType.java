// Stand-in for Brigadier (not the real game): written from the Valmera mod's calls; see README.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
