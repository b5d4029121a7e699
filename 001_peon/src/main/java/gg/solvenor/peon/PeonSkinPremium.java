/*
 * Restores a missing skin for a player whose profile UUID is version 4, using the textures
 * PeonSkins holds for that same UUID. The profile changes only when it has no textures property
 * yet and a value is available. Otherwise the method returns without effect, so it can be called
 * again later.
 */
package gg.solvenor.peon;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import net.minecraft.class_3222;

/**
 * La peau d'un compte premium (un vrai compte Mojang) arrivé sans textures, comme sur un
 * serveur hors ligne : on lui remet la sienne, prise par identifiant de compte (PeonSkins),
 * jamais une autre. Rien n'est accordé : un compte non premium (UUID non v4) reste tel quel,
 * et tant que la peau n'est pas connue (recherche en tâche de fond), rien ne change.
 */
public final class PeonSkinPremium {
    private PeonSkinPremium() {}

    public static void habiller(class_3222 p) {
        GameProfile profil = p.method_7334();
        // Version 4 is the random UUID form; name-based UUIDs such as those made for offline
        // accounts are version 3 and stop here.
        if (profil == null || profil.getId() == null || profil.getId().version() != 4) return;
        if (profil.getProperties().get("textures").iterator().hasNext()) return; // déjà habillée
        Property peau = PeonSkins.texturesDe(profil.getId());
        // Adds the property to this player's own profile in place; no other profile is touched.
        if (peau != null) profil.getProperties().put("textures", peau);
    }
}
