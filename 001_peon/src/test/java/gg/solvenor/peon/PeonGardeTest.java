package gg.solvenor.peon;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.class_2588;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_8791;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class PeonGardeTest {

    private static class_3222 joueur() {
        return new class_3222(new MinecraftServer(), null, new GameProfile(UUID.randomUUID(), "Mineur"), class_8791.method_53821());
    }

    @Test
    void leSeauLaissePasserUneRafalePuisRefuse() {
        class_3222 p = joueur();
        for (int i = 0; i < 40; i++) assertTrue(PeonGarde.passe(p, "action"), "paquet " + i);
        assertFalse(PeonGarde.passe(p, "action"));
    }

    @Test
    void unTicketParTrenteSecondes() {
        class_3222 p = joueur();
        assertTrue(PeonGarde.ticket(p));
        assertFalse(PeonGarde.ticket(p));
    }

    @Test
    void clickInterditExpulseApresSoixanteFautes() {
        class_3222 p = joueur();
        for (int i = 0; i < 11; i++) PeonGarde.clickInterdit(p);
        assertNull(p.field_13987.disconnectReason);
        PeonGarde.clickInterdit(p);
        assertEquals("peon.kick.triche", ((class_2588) ((class_5250) p.field_13987.disconnectReason).method_10851()).method_11022());
    }
}
