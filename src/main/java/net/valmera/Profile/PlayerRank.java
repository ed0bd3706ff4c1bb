package net.valmera.profile;

public enum PlayerRank {
    E,
    D,
    C,
    B,
    A,
    S,
    NACIONAL,
    MONARCA,
    SOMBRA
}
