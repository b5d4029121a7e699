package gg.solvenor.peon.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * La copie du texte de la chronique, posée sur le ChatHud par les mixins du chat (un paquet de
 * mixin ne peut pas porter l'interface elle-même).
 */
@Environment(EnvType.CLIENT)
public interface PeonCopieur {
    /** Copie le message sous la souris dans le presse-papiers ; rend le texte copié, ou null. */
    String peon$copieSurvol(double sourisX, double sourisY);

    /** Copie tout l'historique visible ; rend le nombre de messages copiés. */
    int peon$copieTout();
}
