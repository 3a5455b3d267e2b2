/*
 * Builds authenticator descriptions and policies from JSON and checks what
 * Policy.filterAuthenticators returns: an array of groups, one for each way an accepted
 * combination can be met, with one authenticator per criterion in each group. Disallowed entries
 * take the authenticators they match out of the result. A policy that nothing meets gives an empty
 * array.
 */
package com.priretec.fido.uaf.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.priretec.fido.uaf.util.Util;

import org.junit.Test;

/** How the server's policy picks the authenticators a Reg/Auth request may use. */
public class PolicyTest {
    private static AuthenticatorInfo info(String aaid, int userVerification) {
        return Util.gson.fromJson("{\"aaid\":\"" + aaid + "\",\"userVerification\":" + userVerification + "}",
                AuthenticatorInfo.class);
    }

    private static Policy policy(String json) {
        return Util.gson.fromJson(json, Policy.class);
    }

    @Test
    public void oneCriterionGivesAChoiceAndDisallowedOnesDropOut() {
        AuthenticatorInfo pin = info("0012#0001", 4);
        AuthenticatorInfo finger = info("0012#0002", 2);
        AuthenticatorInfo other = info("0099#0001", 2);
        AuthenticatorInfo[] all = { pin, finger, other };

        // pin and finger each meet the one-criterion combination on their own, so each forms its
        // own group, in input order. other has another vendor ID.
        AuthenticatorInfo[][] groups = policy("{\"accepted\":[[{\"vendorID\":[\"0012\"]}]]}").filterAuthenticators(all);
        assertEquals(2, groups.length);
        assertSame(pin, groups[0][0]);
        assertSame(finger, groups[1][0]);

        groups = policy("{\"accepted\":[[{\"vendorID\":[\"0012\"]}]],\"disallowed\":[{\"aaid\":[\"0012#0001\"]}]}")
                .filterAuthenticators(all);
        assertEquals(1, groups.length);
        assertSame(finger, groups[0][0]);

        assertEquals(0, policy("{\"accepted\":[[{\"aaid\":[\"FFFF#FFFF\"]}]]}").filterAuthenticators(all).length);
    }

    @Test
    public void aCombinationNeedsAnAuthenticatorForEachCriterion() {
        AuthenticatorInfo pin = info("0012#0001", 4);
        AuthenticatorInfo finger = info("0012#0002", 2);
        // One combination of two criteria: the first needs AAID 0012#0001, the second
        // userVerification 2. pin (4) can meet only the first and finger only the second, so a
        // group needs both.
        Policy twoFactor = policy("{\"accepted\":[[{\"aaid\":[\"0012#0001\"]},{\"userVerification\":2}]]}");

        AuthenticatorInfo[][] groups = twoFactor.filterAuthenticators(new AuthenticatorInfo[] { pin, finger });
        assertEquals(1, groups.length);
        assertArrayEquals(new AuthenticatorInfo[] { pin, finger }, groups[0]);

        assertEquals(0, twoFactor.filterAuthenticators(new AuthenticatorInfo[] { pin }).length);
        // Here getLabels gives the single AAID that the policy's criteria name.
        assertArrayEquals(new String[] { "0012#0001" }, twoFactor.getLabels());
    }

    @Test
    public void anAlgorithmCriterionTakesOnlyThatAlgorithm() {
        AuthenticatorInfo rsaPss = Util.gson.fromJson("{\"aaid\":\"0012#0001\",\"authenticationAlgorithm\":3}",
                AuthenticatorInfo.class);
        AuthenticatorInfo rsaPkcs1 = Util.gson.fromJson("{\"aaid\":\"0012#0002\",\"authenticationAlgorithm\":8}",
                AuthenticatorInfo.class);
        AuthenticatorInfo[] all = { rsaPss, rsaPkcs1 };

        // Neither authenticator's algorithm (3 or 8) is in [1,2], so nothing matches; [8] then
        // takes only the second one.
        assertEquals(0, policy("{\"accepted\":[[{\"authenticationAlgorithms\":[1,2]}]]}").filterAuthenticators(all).length);
        AuthenticatorInfo[][] groups = policy("{\"accepted\":[[{\"authenticationAlgorithms\":[8]}]]}").filterAuthenticators(all);
        assertEquals(1, groups.length);
        assertSame(rsaPkcs1, groups[0][0]);
    }
}
