package net.valmera.profile;

/**
 * Gêneros disponíveis na criação de personagem.
 */
public enum PlayerGender {
    MALE,
    FEMALE,
    ASSEXUADO
}
