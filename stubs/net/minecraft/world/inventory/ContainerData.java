// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.inventory;

/** A few ints a menu keeps in step between server and client (progress bars, amounts). */
public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
