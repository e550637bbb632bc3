/*
 * Holds position fields and id arrays as public static data with no methods, so the only code that
 * runs is the static initialisation. That initialisation builds every array and reads the
 * ProgressIndicator values the first time the class is used. A caller takes an array and reads one
 * of its entries through a position field. Nothing here ties a given position field to a given
 * array, so that pairing lives entirely in the calling code. Every field above the
 * ProgressIndicator block is non-final, so each read fetches the current value and an assignment
 * or element write from anywhere is seen by every later reader.
 */
package unnamed;

// Attribute id arrays and the indexes of single attributes within them.
public final class ResourceIds2 {
    /**
     * Each RES_INDEX value is a zero-based position, so a value v fits only an array of at least v
     * + 1 entries. The 6 here needs seven or more, which excludes one-entry arrays such as
     * RES_IDS_b and the empty RES_IDS_d; reading out of range throws
     * ArrayIndexOutOfBoundsException. Being non-final, these ints are not compile-time constants,
     * so they cannot serve as switch case labels and are fetched from this class at each use.
     */
    public static int RES_INDEX_A0 = 6;
    /**
     * The ...1 values form one ascending run: lowercase RES_INDEX_a1 to RES_INDEX_z1 hold 1 to 26,
     * and this uppercase run carries on from 27 to 41 at RES_INDEX_N1, with 38 skipped between
     * RES_INDEX_K1 and RES_INDEX_L1. An array read with 41 needs at least 42 entries.
     */
    public static int RES_INDEX_A1 = 27;
    /**
     * RES_INDEX_A2 and RES_INDEX_B2 hold 0 and 1 apart from the lowercase b2 to y2 fields, which
     * cover 0 to 23 in steps of one. Equal numbers across these groups, such as 0 at A2 and b2,
     * point at the same entry only when read from the same array.
     */
    public static int RES_INDEX_A2 = 0;
    /**
     * The 6 here equals RES_INDEX_A0 and RES_INDEX_L4; matching values are unrelated unless used
     * with the same array. The uppercase ...4 fields run 6 to 9 from A4 to D4, restart at 0 with
     * F4 and jump from 7 at M4 to 11 at N4.
     */
    public static int RES_INDEX_A4 = 6;
    public static int RES_INDEX_A6 = 7;
    public static int RES_INDEX_A7 = 4;
    public static int RES_INDEX_A8 = 12;
    /**
     * The 66 here continues the lowercase ...9 run that ends at 65 with RES_INDEX_z9. Because
     * uppercase names are declared first, reading the fields top to bottom does not follow numeric
     * order.
     */
    public static int RES_INDEX_A9 = 66;
    public static int RES_INDEX_B0 = 7;
    public static int RES_INDEX_B1 = 28;
    public static int RES_INDEX_B2 = 1;
    public static int RES_INDEX_B4 = 7;
    public static int RES_INDEX_B6 = 8;
    public static int RES_INDEX_B7 = 5;
    public static int RES_INDEX_B8 = 13;
    public static int RES_INDEX_B9 = 67;
    public static int RES_INDEX_C0 = 8;
    public static int RES_INDEX_C1 = 29;
    /**
     * The ...3 values restart more than once: C3 to I3 count 0 to 6, then K3 starts again at 0 and
     * climbs by one to 15 at Z3. A sequence's largest value plus one is the shortest array it can
     * be used with.
     */
    public static int RES_INDEX_C3 = 0;
    public static int RES_INDEX_C4 = 8;
    public static int RES_INDEX_C6 = 9;
    public static int RES_INDEX_C7 = 6;
    public static int RES_INDEX_C8 = 14;
    public static int RES_INDEX_C9 = 68;
    public static int RES_INDEX_D0 = 9;
    public static int RES_INDEX_D1 = 30;
    public static int RES_INDEX_D3 = 1;
    public static int RES_INDEX_D4 = 9;
    public static int RES_INDEX_D6 = 10;
    public static int RES_INDEX_D7 = 7;
    public static int RES_INDEX_D8 = 15;
    public static int RES_INDEX_D9 = 69;
    public static int RES_INDEX_E0 = 10;
    public static int RES_INDEX_E1 = 31;
    public static int RES_INDEX_E3 = 2;
    public static int RES_INDEX_E6 = 11;
    public static int RES_INDEX_E7 = 8;
    public static int RES_INDEX_E8 = 16;
    public static int RES_INDEX_E9 = 70;
    public static int RES_INDEX_F0 = 11;
    public static int RES_INDEX_F1 = 32;
    public static int RES_INDEX_F3 = 3;
    public static int RES_INDEX_F4 = 0;
    public static int RES_INDEX_F6 = 12;
    public static int RES_INDEX_F7 = 9;
    public static int RES_INDEX_F8 = 17;
    public static int RES_INDEX_F9 = 71;
    /**
     * The single-letter fields RES_INDEX_G through RES_INDEX_Z take 0 to 19 in order, and
     * RES_INDEX_a0 to RES_INDEX_g0 carry on from 20 to 26. The top value, 26, needs an array of at
     * least 27 entries.
     */
    public static int RES_INDEX_G = 0;
    public static int RES_INDEX_G0 = 12;
    public static int RES_INDEX_G1 = 33;
    public static int RES_INDEX_G3 = 4;
    public static int RES_INDEX_G4 = 1;
    public static int RES_INDEX_G6 = 13;
    public static int RES_INDEX_G7 = 10;
    public static int RES_INDEX_G8 = 18;
    public static int RES_INDEX_G9 = 72;
    public static int RES_INDEX_H = 1;
    public static int RES_INDEX_H0 = 13;
    public static int RES_INDEX_H1 = 34;
    public static int RES_INDEX_H3 = 5;
    public static int RES_INDEX_H4 = 2;
    public static int RES_INDEX_H6 = 14;
    public static int RES_INDEX_H7 = 11;
    public static int RES_INDEX_H8 = 19;
    public static int RES_INDEX_H9 = 73;
    public static int RES_INDEX_I = 2;
    public static int RES_INDEX_I0 = 14;
    public static int RES_INDEX_I1 = 35;
    public static int RES_INDEX_I3 = 6;
    public static int RES_INDEX_I4 = 3;
    public static int RES_INDEX_I6 = 15;
    public static int RES_INDEX_I7 = 12;
    public static int RES_INDEX_I8 = 20;
    public static int RES_INDEX_J = 3;
    public static int RES_INDEX_J0 = 15;
    public static int RES_INDEX_J1 = 36;
    public static int RES_INDEX_J4 = 4;
    public static int RES_INDEX_J6 = 16;
    public static int RES_INDEX_J7 = 13;
    public static int RES_INDEX_J8 = 21;
    /**
     * J9, K9 and L9 form a short run from 0 to 2, and O9 to W9 another from 0 to 8, apart from the
     * 38-to-73 run. A position of 0 is valid in any non-empty array but fails on the empty
     * RES_IDS_d and RES_IDS_z.
     */
    public static int RES_INDEX_J9 = 0;
    public static int RES_INDEX_K = 4;
    public static int RES_INDEX_K0 = 16;
    public static int RES_INDEX_K1 = 37;
    public static int RES_INDEX_K3 = 0;
    public static int RES_INDEX_K4 = 5;
    public static int RES_INDEX_K6 = 17;
    public static int RES_INDEX_K7 = 14;
    public static int RES_INDEX_K8 = 22;
    public static int RES_INDEX_K9 = 1;
    public static int RES_INDEX_L = 5;
    public static int RES_INDEX_L0 = 17;
    /**
     * The 39 here follows 37 at RES_INDEX_K1. No field in this class holds 38, so whatever entry
     * sits at position 38 cannot be reached by name from here.
     */
    public static int RES_INDEX_L1 = 39;
    public static int RES_INDEX_L3 = 1;
    public static int RES_INDEX_L4 = 6;
    public static int RES_INDEX_L6 = 18;
    public static int RES_INDEX_L7 = 15;
    public static int RES_INDEX_L8 = 23;
    public static int RES_INDEX_L9 = 2;
    public static int RES_INDEX_M = 6;
    public static int RES_INDEX_M0 = 18;
    public static int RES_INDEX_M1 = 40;
    public static int RES_INDEX_M3 = 2;
    public static int RES_INDEX_M4 = 7;
    public static int RES_INDEX_M6 = 19;
    public static int RES_INDEX_M7 = 16;
    public static int RES_INDEX_M8 = 24;
    public static int RES_INDEX_N = 7;
    public static int RES_INDEX_N0 = 19;
    public static int RES_INDEX_N1 = 41;
    public static int RES_INDEX_N3 = 3;
    /**
     * The value jumps from 7 at RES_INDEX_M4 to 11 here, with 12 following at RES_INDEX_O4.
     * Lowercase q4 to s4 hold 8 to 10, but in their own run, separate from this one.
     */
    public static int RES_INDEX_N4 = 11;
    public static int RES_INDEX_N6 = 20;
    public static int RES_INDEX_N7 = 17;
    public static int RES_INDEX_N8 = 25;
    public static int RES_INDEX_O = 8;
    public static int RES_INDEX_O0 = 20;
    public static int RES_INDEX_O3 = 4;
    public static int RES_INDEX_O4 = 12;
    public static int RES_INDEX_O6 = 21;
    public static int RES_INDEX_O7 = 18;
    public static int RES_INDEX_O8 = 26;
    public static int RES_INDEX_O9 = 0;
    public static int RES_INDEX_P = 9;
    public static int RES_INDEX_P0 = 21;
    public static int RES_INDEX_P2 = 0;
    public static int RES_INDEX_P3 = 5;
    public static int RES_INDEX_P6 = 22;
    public static int RES_INDEX_P7 = 19;
    public static int RES_INDEX_P8 = 27;
    public static int RES_INDEX_P9 = 1;
    public static int RES_INDEX_Q = 10;
    /**
     * RES_INDEX_P0 holds 21 and this field holds 23, so 22 has no name in the ...0 run. That run
     * starts at 0 with RES_INDEX_u0 and climbs by one through z0 and A0 to P0.
     */
    public static int RES_INDEX_Q0 = 23;
    public static int RES_INDEX_Q1 = 0;
    public static int RES_INDEX_Q2 = 1;
    public static int RES_INDEX_Q3 = 6;
    public static int RES_INDEX_Q4 = 0;
    public static int RES_INDEX_Q6 = 23;
    public static int RES_INDEX_Q7 = 20;
    public static int RES_INDEX_Q8 = 28;
    public static int RES_INDEX_Q9 = 2;
    public static int RES_INDEX_R = 11;
    public static int RES_INDEX_R1 = 1;
    public static int RES_INDEX_R3 = 7;
    public static int RES_INDEX_R4 = 1;
    /**
     * The ...5 fields form short runs that each restart at 0: for example d5 and e5 hold 0 and 1,
     * k5 to m5 hold 0 to 2, and t5 to x5 hold 0 to 4. A run topping out at n needs an array of at
     * least n + 1 entries, so x5 at 4 needs five.
     */
    public static int RES_INDEX_R5 = 0;
    public static int RES_INDEX_R6 = 24;
    public static int RES_INDEX_R7 = 21;
    public static int RES_INDEX_R8 = 29;
    public static int RES_INDEX_R9 = 3;
    public static int RES_INDEX_S = 12;
    public static int RES_INDEX_S1 = 2;
    public static int RES_INDEX_S3 = 8;
    public static int RES_INDEX_S4 = 2;
    public static int RES_INDEX_S6 = 25;
    public static int RES_INDEX_S7 = 22;
    public static int RES_INDEX_S8 = 30;
    public static int RES_INDEX_S9 = 4;
    public static int RES_INDEX_T = 13;
    public static int RES_INDEX_T2 = 0;
    public static int RES_INDEX_T3 = 9;
    public static int RES_INDEX_T4 = 3;
    public static int RES_INDEX_T6 = 26;
    public static int RES_INDEX_T7 = 23;
    public static int RES_INDEX_T8 = 31;
    public static int RES_INDEX_T9 = 5;
    public static int RES_INDEX_U = 14;
    public static int RES_INDEX_U0 = 3;
    /**
     * Several ...1 fields outside the long run form tiny groups of their own: Q1 to S1 hold 0 to
     * 2, U1 and V1 hold 0 and 1, and X1 to Z1 hold 0 to 2.
     */
    public static int RES_INDEX_U1 = 0;
    public static int RES_INDEX_U3 = 10;
    public static int RES_INDEX_U4 = 4;
    public static int RES_INDEX_U6 = 27;
    public static int RES_INDEX_U7 = 24;
    public static int RES_INDEX_U8 = 32;
    public static int RES_INDEX_U9 = 6;
    public static int RES_INDEX_V = 15;
    public static int RES_INDEX_V1 = 1;
    public static int RES_INDEX_V3 = 11;
    public static int RES_INDEX_V4 = 6;
    public static int RES_INDEX_V5 = 0;
    public static int RES_INDEX_V6 = 28;
    public static int RES_INDEX_V7 = 25;
    public static int RES_INDEX_V8 = 33;
    public static int RES_INDEX_V9 = 7;
    public static int RES_INDEX_W = 16;
    public static int RES_INDEX_W0 = 0;
    public static int RES_INDEX_W3 = 12;
    public static int RES_INDEX_W4 = 7;
    public static int RES_INDEX_W6 = 29;
    public static int RES_INDEX_W7 = 26;
    public static int RES_INDEX_W8 = 34;
    public static int RES_INDEX_W9 = 8;
    public static int RES_INDEX_X = 17;
    public static int RES_INDEX_X1 = 0;
    public static int RES_INDEX_X3 = 13;
    public static int RES_INDEX_X4 = 8;
    public static int RES_INDEX_X8 = 35;
    public static int RES_INDEX_Y = 18;
    public static int RES_INDEX_Y1 = 1;
    public static int RES_INDEX_Y2 = 0;
    public static int RES_INDEX_Y3 = 14;
    public static int RES_INDEX_Y4 = 9;
    public static int RES_INDEX_Y5 = 0;
    /**
     * Y7 and Z7 hold 0 and 1. The wider ...7 run begins at 0 with w7, reaches 3 at z7 and
     * continues with A7 at 4 up to W7 at 26, so its largest position needs an array of at least 27
     * entries.
     */
    public static int RES_INDEX_Y7 = 0;
    public static int RES_INDEX_Y8 = 36;
    public static int RES_INDEX_Z = 19;
    public static int RES_INDEX_Z0 = 0;
    public static int RES_INDEX_Z1 = 2;
    public static int RES_INDEX_Z2 = 1;
    public static int RES_INDEX_Z3 = 15;
    public static int RES_INDEX_Z4 = 10;
    public static int RES_INDEX_Z6 = 0;
    public static int RES_INDEX_Z7 = 1;
    public static int RES_INDEX_Z8 = 37;
    /**
     * The lowercase a0 to g0 count 20 to 26, right after RES_INDEX_Z at 19, while O0 also reaches
     * 20 in the run that starts at u0. Equal numbers point at the same entry only when read from
     * the same array.
     */
    public static int RES_INDEX_a0 = 20;
    public static int RES_INDEX_a1 = 1;
    public static int RES_INDEX_a3 = 2;
    public static int RES_INDEX_a4 = 16;
    public static int RES_INDEX_a7 = 1;
    public static int RES_INDEX_a8 = 2;
    /**
     * The lowercase ...9 fields climb from 38 here to 61 at x9, skip 62 and 63, then give 64 and
     * 65 at y9 and z9. RES_INDEX_A9 continues at 66 up to 73 at RES_INDEX_H9. The value 73 fits
     * only an array of 74 or more entries, and RES_IDS_n8 below has exactly 74.
     */
    public static int RES_INDEX_a9 = 38;
    public static int RES_INDEX_b0 = 21;
    public static int RES_INDEX_b1 = 2;
    public static int RES_INDEX_b2 = 0;
    /**
     * The ...4 run of lowercase a4 to d4 holds 16, 19, 20 and 21, so 17 and 18 have no name
     * between a4 and b4.
     */
    public static int RES_INDEX_b4 = 19;
    public static int RES_INDEX_b7 = 2;
    public static int RES_INDEX_b8 = 3;
    public static int RES_INDEX_b9 = 39;
    public static int RES_INDEX_c0 = 22;
    public static int RES_INDEX_c1 = 3;
    public static int RES_INDEX_c2 = 1;
    public static int RES_INDEX_c4 = 20;
    public static int RES_INDEX_c6 = 0;
    public static int RES_INDEX_c7 = 3;
    public static int RES_INDEX_c8 = 4;
    public static int RES_INDEX_c9 = 40;
    public static int RES_INDEX_d0 = 23;
    public static int RES_INDEX_d1 = 4;
    public static int RES_INDEX_d2 = 2;
    public static int RES_INDEX_d4 = 21;
    public static int RES_INDEX_d5 = 0;
    public static int RES_INDEX_d6 = 1;
    public static int RES_INDEX_d7 = 4;
    public static int RES_INDEX_d8 = 5;
    public static int RES_INDEX_d9 = 41;
    public static int RES_INDEX_e0 = 24;
    public static int RES_INDEX_e1 = 5;
    public static int RES_INDEX_e2 = 3;
    public static int RES_INDEX_e5 = 1;
    public static int RES_INDEX_e6 = 2;
    public static int RES_INDEX_e7 = 5;
    public static int RES_INDEX_e8 = 6;
    public static int RES_INDEX_e9 = 42;
    public static int RES_INDEX_f0 = 25;
    public static int RES_INDEX_f1 = 6;
    public static int RES_INDEX_f2 = 4;
    public static int RES_INDEX_f4 = 0;
    public static int RES_INDEX_f6 = 3;
    public static int RES_INDEX_f7 = 6;
    public static int RES_INDEX_f8 = 7;
    public static int RES_INDEX_f9 = 43;
    public static int RES_INDEX_g0 = 26;
    public static int RES_INDEX_g1 = 7;
    public static int RES_INDEX_g2 = 5;
    public static int RES_INDEX_g4 = 1;
    public static int RES_INDEX_g5 = 0;
    public static int RES_INDEX_g6 = 4;
    public static int RES_INDEX_g7 = 7;
    public static int RES_INDEX_g8 = 8;
    public static int RES_INDEX_g9 = 44;
    public static int RES_INDEX_h1 = 8;
    public static int RES_INDEX_h2 = 6;
    public static int RES_INDEX_h4 = 2;
    public static int RES_INDEX_h5 = 1;
    public static int RES_INDEX_h6 = 5;
    public static int RES_INDEX_h7 = 8;
    public static int RES_INDEX_h8 = 9;
    public static int RES_INDEX_h9 = 45;
    /**
     * The fields i0 to q0 count 1 to 9. The name RES_IDS_h0 below is an array, and no RES_INDEX_h0
     * exists, so suffixes do not line up one-to-one between positions and arrays.
     */
    public static int RES_INDEX_i0 = 1;
    public static int RES_INDEX_i1 = 9;
    public static int RES_INDEX_i2 = 7;
    public static int RES_INDEX_i4 = 3;
    public static int RES_INDEX_i6 = 6;
    public static int RES_INDEX_i7 = 9;
    public static int RES_INDEX_i8 = 10;
    public static int RES_INDEX_i9 = 46;
    public static int RES_INDEX_j0 = 2;
    public static int RES_INDEX_j1 = 10;
    public static int RES_INDEX_j2 = 8;
    public static int RES_INDEX_j6 = 7;
    /**
     * The fields a8 to i8 run 2 to 10, then j8 and k8 step by two to 12 and 14, so 11 and 13 have
     * no name in that run. The 12 at j8 also equals RES_INDEX_A8 in the separate run that starts
     * at o8.
     */
    public static int RES_INDEX_j8 = 12;
    public static int RES_INDEX_j9 = 47;
    public static int RES_INDEX_k0 = 3;
    public static int RES_INDEX_k1 = 11;
    public static int RES_INDEX_k2 = 9;
    public static int RES_INDEX_k4 = 1;
    public static int RES_INDEX_k5 = 0;
    public static int RES_INDEX_k6 = 8;
    public static int RES_INDEX_k8 = 14;
    public static int RES_INDEX_k9 = 48;
    /**
     * The lowercase single-letter fields form two runs: l to t hold 0 to 8, and w to y hold 0 to
     * 2.
     */
    public static int RES_INDEX_l = 0;
    public static int RES_INDEX_l0 = 4;
    public static int RES_INDEX_l1 = 12;
    public static int RES_INDEX_l2 = 10;
    public static int RES_INDEX_l4 = 2;
    public static int RES_INDEX_l5 = 1;
    public static int RES_INDEX_l6 = 9;
    public static int RES_INDEX_l9 = 49;
    public static int RES_INDEX_m = 1;
    public static int RES_INDEX_m0 = 5;
    public static int RES_INDEX_m1 = 13;
    public static int RES_INDEX_m2 = 11;
    public static int RES_INDEX_m4 = 3;
    public static int RES_INDEX_m5 = 2;
    public static int RES_INDEX_m8 = 0;
    public static int RES_INDEX_m9 = 50;
    public static int RES_INDEX_n = 2;
    public static int RES_INDEX_n0 = 6;
    public static int RES_INDEX_n1 = 14;
    public static int RES_INDEX_n2 = 12;
    public static int RES_INDEX_n4 = 4;
    public static int RES_INDEX_n9 = 51;
    public static int RES_INDEX_o = 3;
    public static int RES_INDEX_o0 = 7;
    public static int RES_INDEX_o1 = 15;
    public static int RES_INDEX_o2 = 13;
    public static int RES_INDEX_o4 = 5;
    public static int RES_INDEX_o5 = 0;
    public static int RES_INDEX_o6 = 2;
    /**
     * The o8 field opens the longest ...8 run: it climbs by one through z8 at 11 and on through A8
     * to Z8 at 37. The top position therefore needs an array of at least 38 entries.
     */
    public static int RES_INDEX_o8 = 0;
    public static int RES_INDEX_o9 = 52;
    public static int RES_INDEX_p = 4;
    public static int RES_INDEX_p0 = 8;
    public static int RES_INDEX_p1 = 16;
    public static int RES_INDEX_p2 = 14;
    public static int RES_INDEX_p4 = 7;
    public static int RES_INDEX_p5 = 1;
    public static int RES_INDEX_p6 = 3;
    public static int RES_INDEX_p8 = 1;
    public static int RES_INDEX_p9 = 53;
    public static int RES_INDEX_q = 5;
    public static int RES_INDEX_q0 = 9;
    public static int RES_INDEX_q1 = 17;
    public static int RES_INDEX_q2 = 15;
    /**
     * The q3 to s3 fields hold 0 to 2 and v3 to z3 hold 0 to 4, while a3 holds 2 on its own. These
     * small values fit most of the arrays below by length alone.
     */
    public static int RES_INDEX_q3 = 0;
    public static int RES_INDEX_q4 = 8;
    public static int RES_INDEX_q5 = 2;
    public static int RES_INDEX_q6 = 4;
    public static int RES_INDEX_q7 = 0;
    public static int RES_INDEX_q8 = 2;
    public static int RES_INDEX_q9 = 54;
    public static int RES_INDEX_r = 6;
    public static int RES_INDEX_r1 = 18;
    public static int RES_INDEX_r2 = 16;
    public static int RES_INDEX_r3 = 1;
    public static int RES_INDEX_r4 = 9;
    public static int RES_INDEX_r6 = 5;
    public static int RES_INDEX_r8 = 3;
    public static int RES_INDEX_r9 = 55;
    public static int RES_INDEX_s = 7;
    public static int RES_INDEX_s1 = 19;
    public static int RES_INDEX_s2 = 17;
    public static int RES_INDEX_s3 = 2;
    public static int RES_INDEX_s4 = 10;
    public static int RES_INDEX_s6 = 6;
    public static int RES_INDEX_s7 = 0;
    public static int RES_INDEX_s8 = 4;
    public static int RES_INDEX_s9 = 56;
    public static int RES_INDEX_t = 8;
    public static int RES_INDEX_t1 = 20;
    public static int RES_INDEX_t2 = 18;
    public static int RES_INDEX_t5 = 0;
    public static int RES_INDEX_t7 = 1;
    public static int RES_INDEX_t8 = 5;
    public static int RES_INDEX_t9 = 57;
    public static int RES_INDEX_u0 = 0;
    public static int RES_INDEX_u1 = 21;
    public static int RES_INDEX_u2 = 19;
    public static int RES_INDEX_u4 = 0;
    public static int RES_INDEX_u5 = 1;
    /**
     * The u6 field holds 0 and v6 holds 2, so 1 has no name in the run that goes on through z6 at
     * 6 and A6 to W6 at 29. An array read with 29 needs at least 30 entries.
     */
    public static int RES_INDEX_u6 = 0;
    public static int RES_INDEX_u7 = 2;
    public static int RES_INDEX_u8 = 6;
    public static int RES_INDEX_u9 = 58;
    public static int RES_INDEX_v0 = 1;
    public static int RES_INDEX_v1 = 22;
    public static int RES_INDEX_v2 = 20;
    public static int RES_INDEX_v3 = 0;
    public static int RES_INDEX_v4 = 1;
    public static int RES_INDEX_v5 = 2;
    public static int RES_INDEX_v6 = 2;
    public static int RES_INDEX_v8 = 7;
    public static int RES_INDEX_v9 = 59;
    public static int RES_INDEX_w = 0;
    public static int RES_INDEX_w0 = 2;
    public static int RES_INDEX_w1 = 23;
    public static int RES_INDEX_w2 = 21;
    public static int RES_INDEX_w3 = 1;
    public static int RES_INDEX_w4 = 2;
    public static int RES_INDEX_w5 = 3;
    public static int RES_INDEX_w6 = 3;
    public static int RES_INDEX_w7 = 0;
    public static int RES_INDEX_w8 = 8;
    public static int RES_INDEX_w9 = 60;
    public static int RES_INDEX_x = 1;
    public static int RES_INDEX_x0 = 3;
    public static int RES_INDEX_x1 = 24;
    public static int RES_INDEX_x2 = 22;
    public static int RES_INDEX_x3 = 2;
    public static int RES_INDEX_x4 = 3;
    public static int RES_INDEX_x5 = 4;
    public static int RES_INDEX_x6 = 4;
    public static int RES_INDEX_x7 = 1;
    public static int RES_INDEX_x8 = 9;
    public static int RES_INDEX_x9 = 61;
    public static int RES_INDEX_y = 2;
    public static int RES_INDEX_y0 = 4;
    public static int RES_INDEX_y1 = 25;
    public static int RES_INDEX_y2 = 23;
    public static int RES_INDEX_y3 = 3;
    public static int RES_INDEX_y4 = 4;
    public static int RES_INDEX_y6 = 5;
    public static int RES_INDEX_y7 = 2;
    public static int RES_INDEX_y8 = 10;
    public static int RES_INDEX_y9 = 64;
    public static int RES_INDEX_z0 = 5;
    public static int RES_INDEX_z1 = 26;
    public static int RES_INDEX_z3 = 4;
    public static int RES_INDEX_z4 = 5;
    public static int RES_INDEX_z6 = 6;
    public static int RES_INDEX_z7 = 3;
    public static int RES_INDEX_z8 = 11;
    /**
     * The last position field. Its 65 sits just below RES_INDEX_A9's 66, declared much earlier, so
     * the highest value in a run is not necessarily the last one declared.
     */
    public static int RES_INDEX_z9 = 65;
    /**
     * Holds 29 ids in ascending order, so positions 0 to 28 are valid. The id 2130969021 sits at
     * position 12 here, at 3 in RES_IDS_k and at 0 in RES_IDS_M2. A position taken from one array
     * therefore cannot be reused to find the same id in another.
     */
    public static int[] RES_IDS_a = {2130968661, 2130968668, 2130968669, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968964, 2130968984, 2130968985, 2130969021, 2130969183, 2130969191, 2130969200, 2130969201, 2130969205, 2130969232, 2130969257, 2130969437, 2130969612, 2130969670, 2130969680, 2130969681, 2130969858, 2130969862, 2130970006, 2130970020};
    /**
     * Has one entry, so only position 0 is valid. The same value heads RES_IDS_J2, RES_IDS_o3 and
     * RES_IDS_K5, where position 0 gives this id while their other positions hold different ones.
     */
    public static int[] RES_IDS_b = {16842931};
    /**
     * Has one entry. The value 16843071 also appears at position 0 of RES_IDS_T0 and position 3 of
     * RES_IDS_n8.
     */
    public static int[] RES_IDS_c = {16843071};
    /**
     * A zero-length array: no position is valid, so reading any RES_INDEX value from it throws
     * ArrayIndexOutOfBoundsException, while a loop over it runs no iterations. It is a distinct
     * object from RES_IDS_z, so an identity comparison between the two gives false.
     */
    public static int[] RES_IDS_d = new int[0];
    /**
     * Holds six ids and shares its first two and its last with RES_IDS_a. Yet 2130969862 sits at
     * position 4 here and at position 26 in RES_IDS_a.
     */
    public static int[] RES_IDS_e = {2130968661, 2130968668, 2130968830, 2130969183, 2130969862, 2130970020};
    public static int[] RES_IDS_f = {2130969051, 2130969239};
    /**
     * Holds eight ids in ascending order, the first far below the rest; positions 0 to 7 are
     * valid.
     */
    public static int[] RES_IDS_g = {16842994, 2130968743, 2130968746, 2130969426, 2130969427, 2130969608, 2130969768, 2130969801};
    /**
     * Holds the same six values, in the same order, as RES_IDS_l7. Each field gets its own array
     * from its own initialiser, so writing an element through one name leaves the other unchanged.
     */
    public static int[] RES_IDS_h = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * The 16843161 at position 1 here is the whole of RES_IDS_m7, where it is at position 0, and
     * it also heads RES_IDS_j.
     */
    public static int[] RES_IDS_i = {16842960, 16843161};
    public static int[] RES_IDS_j = {16843161, 16843849, 16843850, 16843851};
    /**
     * Holds nine ids, with 2130969021 at position 3 after three smaller ids.
     */
    public static int[] RES_IDS_k = {16842964, 16843919, 16844096, 2130969021, 2130969052, 2130969415, 2130969416, 2130969417, 2130969846};
    public static int[] RES_IDS_u = {2130969837, 2130969838, 2130969842, 2130969843};
    public static int[] RES_IDS_v = {2130969411, 2130969412, 2130969413};
    /**
     * Another empty array, a separate object from RES_IDS_d, with the same rules: its length is 0
     * and no position is valid.
     */
    public static int[] RES_IDS_z = new int[0];
    public static int[] RES_IDS_A = {16843033, 2130969821, 2130970003, 2130970004};
    public static int[] RES_IDS_B = {16843074, 2130969996, 2130969997, 2130969998};
    public static int[] RES_IDS_C = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * Holds 22 ids. Its entries 2130969143, 2130969152, 2130969911 and 2130969966 sit at positions
     * 16, 17, 20 and 21, while RES_IDS_X7 holds the same four at 12 to 15.
     */
    public static int[] RES_IDS_D = {16842804, 2130968653, 2130968654, 2130968655, 2130968656, 2130968657, 2130969001, 2130969002, 2130969003, 2130969004, 2130969006, 2130969007, 2130969008, 2130969009, 2130969025, 2130969107, 2130969143, 2130969152, 2130969338, 2130969419, 2130969911, 2130969966};
    /**
     * Holds 127 ids in ascending order, so positions 0 to 126 are valid and every RES_INDEX value
     * in this class, at most 73, is within bounds. Being within bounds does not by itself make a
     * pairing meaningful.
     */
    public static int[] RES_IDS_E = {16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968617, 2130968625, 2130968626, 2130968627, 2130968628, 2130968651, 2130968713, 2130968735, 2130968736, 2130968737, 2130968738, 2130968739, 2130968748, 2130968749, 2130968777, 2130968788, 2130968844, 2130968845, 2130968846, 2130968848, 2130968849, 2130968850, 2130968851, 2130968876, 2130968878, 2130968900, 2130968931, 2130968981, 2130968982, 2130968983, 2130968987, 2130968992, 2130969014, 2130969015, 2130969018, 2130969019, 2130969020, 2130969200, 2130969221, 2130969422, 2130969423, 2130969424, 2130969425, 2130969428, 2130969429, 2130969430, 2130969431, 2130969432, 2130969433, 2130969434, 2130969435, 2130969436, 2130969640, 2130969641, 2130969642, 2130969669, 2130969671, 2130969692, 2130969694, 2130969695, 2130969696, 2130969739, 2130969740, 2130969741, 2130969742, 2130969812, 2130969813, 2130969875, 2130969934, 2130969936, 2130969937, 2130969938, 2130969940, 2130969941, 2130969942, 2130969943, 2130969954, 2130969955, 2130970023, 2130970024, 2130970026, 2130970027, 2130970072, 2130970087, 2130970088, 2130970089, 2130970090, 2130970091, 2130970092, 2130970093, 2130970094, 2130970095, 2130970096};
    /**
     * Holds 27 ids. Positions count entries, not id values: 2130968677 is not in the list, so
     * 2130968678 sits at position 7, right after 2130968676 at 6.
     */
    public static int[] RES_IDS_F = {2130968649, 2130968662, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688, 2130969202, 2130969203, 2130969337, 2130969498, 2130969502, 2130969619, 2130969621, 2130970070, 2130970071};
    public static int[] RES_IDS_h0 = {16843065, 2130969188, 2130969233, 2130969238, 2130969551, 2130969759, 2130969761, 2130970038, 2130970041, 2130970048};
    /**
     * Holds 17 ids. The entries 2130969632, 2130969634 and 2130969635 are at positions 13 to 15
     * here, 17 to 19 in RES_IDS_t0 and 3 to 5 in RES_IDS_g3.
     */
    public static int[] RES_IDS_r0 = {2130968623, 2130968670, 2130969021, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969192, 2130969508, 2130969611, 2130969632, 2130969634, 2130969635, 2130969708};
    public static int[] RES_IDS_s0 = {16843072, 2130968906, 2130969251, 2130969746, 2130969754};
    public static int[] RES_IDS_t0 = {16843039, 16843040, 16843840, 2130968670, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968703, 2130968704, 2130968705, 2130968706, 2130969163, 2130969444, 2130969445, 2130969447, 2130969632, 2130969634, 2130969635, 2130969639, 2130969746, 2130969754, 2130969758};
    public static int[] RES_IDS_R0 = {2130968629};
    public static int[] RES_IDS_S0 = {2130969691, 2130969757};
    /**
     * Holds 13 ids, opening with 16843071 and 16843072, the same pair found at positions 11 and 12
     * of RES_IDS_E2.
     */
    public static int[] RES_IDS_T0 = {16843071, 16843072, 2130968753, 2130968754, 2130968755, 2130968757, 2130968758, 2130968759, 2130968922, 2130968923, 2130968925, 2130968926, 2130968928};
    public static int[] RES_IDS_V0 = {2130968761, 2130968762, 2130968763, 2130968764, 2130968765, 2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771};
    public static int[] RES_IDS_X0 = {16843016, 2130968774, 2130968775, 2130968776};
    /**
     * Holds 42 ids, so positions 0 to 41 are valid; by length alone, every ...1 value up to
     * RES_INDEX_N1's 41 fits it.
     */
    public static int[] RES_IDS_Y0 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968780, 2130968781, 2130968785, 2130968786, 2130968789, 2130968790, 2130968791, 2130968793, 2130968794, 2130968795, 2130968796, 2130968797, 2130968798, 2130968799, 2130968804, 2130968805, 2130968806, 2130968808, 2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130969038, 2130969189, 2130969208, 2130969213, 2130969718, 2130969746, 2130969754, 2130969765, 2130969956, 2130969971};
    public static int[] RES_IDS_O1 = {2130968779, 2130968800, 2130968801, 2130968802, 2130969743, 2130969802, 2130969803};
    public static int[] RES_IDS_P1 = {2130969234, 2130969236, 2130969237};
    public static int[] RES_IDS_T1 = {2130968819, 2130968822};
    public static int[] RES_IDS_W1 = {2130968820, 2130969476, 2130969744};
    public static int[] RES_IDS_a2 = {2130968835, 2130968836, 2130968837, 2130968929, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969069, 2130969154, 2130969501, 2130969728, 2130969730, 2130969847, 2130970006, 2130970008, 2130970009, 2130970016, 2130970019, 2130970022};
    public static int[] RES_IDS_z2 = {2130969349, 2130969350};
    public static int[] RES_IDS_C2 = {16843173, 16843551, 16844359, 2130968630, 2130969330};
    public static int[] RES_IDS_D2 = {16843015, 2130968740, 2130968750, 2130968751};
    /**
     * Matches RES_IDS_H2 through position 12 (16843072). RES_IDS_H2 then has 16843189 and
     * 16843190, so 16843551 is at 13 here but at 15 there, and later shared ids do not line up.
     */
    public static int[] RES_IDS_E2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968633, 2130968637, 2130968692, 2130968693, 2130968694, 2130968773, 2130968911, 2130968912, 2130969000, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969177, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969409, 2130969414, 2130969602, 2130969603, 2130969649, 2130969658, 2130969667, 2130969686, 2130969687, 2130969688, 2130970051, 2130970053, 2130970055, 2130970077};
    /**
     * Opens with 16842948, like RES_IDS_E2 and RES_IDS_H2, but has 16842965 at position 1 where
     * those two have 16842960. Arrays that share a first id diverge right after it.
     */
    public static int[] RES_IDS_F2 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968692, 2130968693, 2130968694, 2130968773, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816, 2130968908, 2130968911, 2130968912, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969177, 2130969341, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969409, 2130969410, 2130969414};
    public static int[] RES_IDS_G2 = {2130968914, 2130969662};
    /**
     * Contains neither 2130969369 nor 2130969392, both of which RES_IDS_E2 holds, so positions in
     * its tail drift further from those in RES_IDS_E2.
     */
    public static int[] RES_IDS_H2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968633, 2130968637, 2130968692, 2130968693, 2130968694, 2130968773, 2130968907, 2130968911, 2130968912, 2130968980, 2130969000, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969177, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969393, 2130969394, 2130969395, 2130969396, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969409, 2130969414, 2130969602, 2130969603, 2130969649, 2130969658, 2130969667, 2130969688, 2130969835, 2130970053, 2130970055};
    public static int[] RES_IDS_I2 = {2130969280, 2130969845};
    /**
     * Holds nine ids: 16842931 at 0, then 2130969344 to 2130969348 at 1 to 5, then three more;
     * positions 0 to 8 are valid.
     */
    public static int[] RES_IDS_J2 = {16842931, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969397, 2130969407, 2130969408};
    public static int[] RES_IDS_K2 = {2130968648, 2130968958, 2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130968965, 2130968966, 2130968967, 2130969549};
    public static int[] RES_IDS_L2 = {2130968644, 2130968645, 2130968689, 2130968843, 2130969005, 2130969162, 2130969811, 2130969977};
    public static int[] RES_IDS_M2 = {2130969021};
    public static int[] RES_IDS_N2 = {2130968834, 2130969021, 2130969062, 2130969063, 2130969189, 2130969765, 2130969778};
    public static int[] RES_IDS_O2 = {2130968695, 2130968696};
    public static int[] RES_IDS_R2 = {16842766, 2130968670, 2130968671, 2130968712, 2130969021, 2130969038, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969189, 2130969204, 2130969500, 2130969677, 2130969718, 2130969746, 2130969754, 2130969765, 2130970063};
    public static int[] RES_IDS_S2 = {2130968695};
    public static int[] RES_IDS_U2 = {2130969268, 2130969420};
    public static int[] RES_IDS_V2 = {2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150};
    public static int[] RES_IDS_W2 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969142, 2130969151, 2130969152, 2130969153, 2130970060};
    public static int[] RES_IDS_X2 = {16843017, 16843264, 2130969157};
    /**
     * Holds three ids. RES_IDS_c3 is the same list without 16842960, so 16842961 is at position 2
     * here and at position 1 there.
     */
    public static int[] RES_IDS_b3 = {16842755, 16842960, 16842961};
    public static int[] RES_IDS_c3 = {16842755, 16842961};
    public static int[] RES_IDS_d3 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static int[] RES_IDS_e3 = {16843173, 16844052};
    public static int[] RES_IDS_f3 = {2130968632, 2130968709, 2130968733, 2130968930, 2130968953, 2130969222, 2130969223, 2130969224, 2130969226, 2130969630, 2130969720, 2130969721, 2130969722, 2130970080};
    public static int[] RES_IDS_g3 = {2130969444, 2130969445, 2130969447, 2130969632, 2130969634, 2130969635, 2130969637, 2130969639};
    public static int[] RES_IDS_h3 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968957, 2130969158, 2130969602, 2130969604, 2130970051, 2130970053, 2130970055};
    /**
     * Holds 21 ids and agrees with RES_IDS_k3 on positions 0 to 15. At position 16 this array has
     * 2130970082 where RES_IDS_k3 has 2130970081, and from there on each entry here is one higher
     * than the entry at the same position in RES_IDS_k3.
     */
    public static int[] RES_IDS_i3 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968957, 2130969158, 2130969602, 2130969604, 2130970053, 2130970055, 2130970082, 2130970083, 2130970084, 2130970085, 2130970086};
    public static int[] RES_IDS_j3 = {2130968957, 2130969000, 2130969158, 2130969278, 2130969604, 2130969649, 2130969653, 2130969654, 2130969655, 2130969656, 2130969805, 2130970053};
    public static int[] RES_IDS_k3 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968957, 2130969158, 2130969602, 2130969604, 2130970053, 2130970055, 2130970081, 2130970082, 2130970083, 2130970084, 2130970085};
    public static int[] RES_IDS_l3 = {2130969158, 2130969604, 2130969605, 2130969606, 2130969622, 2130969624, 2130969625, 2130970057, 2130970058, 2130970059, 2130970074, 2130970075, 2130970076};
    public static int[] RES_IDS_m3 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968692, 2130968693, 2130968694, 2130968773, 2130968911, 2130968912, 2130969177, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969409, 2130969414, 2130969499, 2130969504, 2130969550, 2130969555};
    public static int[] RES_IDS_n3 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968985, 2130968990, 2130969506, 2130969762};
    public static int[] RES_IDS_o3 = {16842931, 16842996, 16842997, 16843137};
    public static int[] RES_IDS_p3 = {2130969231, 2130969235, 2130970047};
    /**
     * Holds two ids, so only positions 0 and 1 are valid.
     */
    public static int[] RES_IDS_t3 = {16843436, 16843437};
    public static int[] RES_IDS_u3 = {2130968663, 2130968664, 2130968665, 2130968666, 2130968670};
    public static int[] RES_IDS_A3 = {2130969448, 2130969449, 2130969450, 2130969451, 2130969452, 2130969453};
    public static int[] RES_IDS_B3 = {16843296, 16843916, 2130969013, 2130969797, 2130969798, 2130969799, 2130969800};
    /**
     * Holds 22 ids. The entries 16843191 to 16843194 sit at positions 1 to 4 here and at 0 to 3 in
     * RES_IDS_t4.
     */
    public static int[] RES_IDS_J3 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968670, 2130968671, 2130968940, 2130969021, 2130969205, 2130969209, 2130969210, 2130969211, 2130969214, 2130969215, 2130969718, 2130969746, 2130969754, 2130969848, 2130969849, 2130970021};
    public static int[] RES_IDS_e4 = {16842766, 2130968778, 2130969743, 2130969803};
    public static int[] RES_IDS_j4 = {16843277, 2130968670, 2130968968, 2130968969, 2130968970, 2130968971, 2130969617, 2130969693, 2130970101, 2130970102, 2130970103};
    public static int[] RES_IDS_t4 = {16843191, 16843192, 16843193, 16843194, 2130969249, 2130969261, 2130969262, 2130969269, 2130969270, 2130969275};
    public static int[] RES_IDS_E4 = {16843237, 2130968756, 2130968780, 2130968782, 2130968783, 2130968784, 2130968785, 2130969718, 2130969746, 2130969754, 2130969839, 2130969848, 2130969849};
    public static int[] RES_IDS_P4 = {16843015, 2130968740, 2130968742, 2130968744, 2130968745, 2130968750, 2130968772, 2130968787, 2130969040, 2130969048, 2130970065};
    public static int[] RES_IDS_a5 = {2130969840, 2130969841};
    public static int[] RES_IDS_b5 = {2130968986, 2130968988, 2130968989, 2130968991, 2130969339};
    public static int[] RES_IDS_c5 = {2130968750, 2130970065};
    public static int[] RES_IDS_f5 = {2130969746, 2130969754};
    public static int[] RES_IDS_i5 = {2130969981, 2130969982, 2130969983, 2130969984, 2130970042, 2130970043, 2130970044};
    public static int[] RES_IDS_j5 = {16843958, 16844159, 2130969419};
    public static int[] RES_IDS_n5 = {16842804, 16844159, 2130969419};
    public static int[] RES_IDS_r5 = {2130968670, 2130968821, 2130969279};
    public static int[] RES_IDS_s5 = {2130969438, 2130969440, 2130969611, 2130969859, 2130970007};
    /**
     * The first five values reappear in RES_IDS_z5 at positions 1, 2, 4, 5 and 6, but the last,
     * 16843232, does not appear there.
     */
    public static int[] RES_IDS_y5 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static int[] RES_IDS_z5 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968631, 2130968915, 2130969214, 2130969215, 2130969620, 2130969760, 2130970029};
    public static int[] RES_IDS_A5 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969676, 2130969852};
    public static int[] RES_IDS_B5 = {2130969556, 2130969557, 2130969558, 2130969559, 2130969560, 2130969561};
    public static int[] RES_IDS_C5 = {2130968633, 2130968637, 2130969000, 2130969601, 2130969603, 2130969649, 2130969686, 2130969687, 2130969688, 2130970053};
    public static int[] RES_IDS_D5 = {2130969623, 2130969626};
    public static int[] RES_IDS_E5 = {2130968642, 2130968954, 2130969341, 2130969562, 2130969602, 2130969766};
    public static int[] RES_IDS_F5 = {2130968972, 2130969342};
    public static int[] RES_IDS_G5 = {2130969907, 2130969908, 2130969909};
    public static int[] RES_IDS_H5 = {16843093, 16843097, 16843173, 2130969443, 2130969746};
    public static int[] RES_IDS_I5 = {2130968614, 2130968670, 2130969021, 2130969247, 2130969248, 2130969253, 2130969254, 2130969258, 2130969259, 2130969260, 2130969272, 2130969273, 2130969274, 2130969275, 2130969333, 2130969507};
    public static int[] RES_IDS_J5 = {2130969181, 2130969256, 2130969509, 2130969632, 2130969637, 2130969639, 2130969746, 2130969754};
    public static int[] RES_IDS_K5 = {16842931, 16842964, 16842973, 16843039, 2130968715, 2130968988, 2130968989, 2130969011, 2130969021, 2130969181, 2130969248, 2130969250, 2130969252, 2130969253, 2130969254, 2130969255, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969271, 2130969273, 2130969275, 2130969276, 2130969507, 2130969746, 2130969754, 2130969853, 2130969854, 2130969855, 2130969856, 2130970030};
    public static int[] RES_IDS_L5 = {2130968818, 2130969906};
    public static int[] RES_IDS_M5 = {2130968650, 2130968997, 2130968998, 2130968999, 2130969418, 2130969495, 2130969503, 2130969607, 2130969615, 2130969628, 2130969719, 2130969816, 2130969817, 2130969818, 2130969819, 2130969820, 2130970033, 2130970034, 2130970035};
    public static int[] RES_IDS_N5 = {16843126, 16843465, 2130969629};
    public static int[] RES_IDS_O5 = {2130969836};
    public static int[] RES_IDS_P5 = {16842972, 16843551, 2130969385, 2130969602, 2130970077};
    /**
     * A single entry, 2130969476, which also sits at position 1 of RES_IDS_W1.
     */
    public static int[] RES_IDS_Q5 = {2130969476};
    public static int[] RES_IDS_S5 = {2130969553, 2130970069};
    public static int[] RES_IDS_T5 = {2130969631, 2130969638};
    public static int[] RES_IDS_U5 = {16842948, 16842987, 16842993, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969343, 2130969716, 2130969810, 2130969823};
    public static int[] RES_IDS_W5 = {2130969240};
    public static int[] RES_IDS_X5 = {2130968702};
    public static int[] RES_IDS_Z5 = {16842804, 16843087, 16843088, 2130968670, 2130968973, 2130968975, 2130969021, 2130969155, 2130969190, 2130969611, 2130969848, 2130969849, 2130970005};
    /**
     * Holds 29 ids, so positions 0 to 28 are valid. Its opening 16842804 also opens RES_IDS_C,
     * RES_IDS_D, RES_IDS_Y0, RES_IDS_n5, RES_IDS_Z5, RES_IDS_I9 and RES_IDS_N9.
     */
    public static int[] RES_IDS_a6 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968634, 2130968635, 2130968652, 2130968660, 2130968670, 2130968823, 2130968905, 2130968974, 2130969165, 2130969181, 2130969190, 2130969216, 2130969340, 2130969689, 2130969690, 2130969736, 2130969737, 2130969738, 2130969857, 2130969870, 2130970064, 2130970078};
    public static int[] RES_IDS_b6 = {2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968941, 2130968942, 2130968943, 2130968944, 2130968945};
    public static int[] RES_IDS_m6 = {2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130968928, 2130969746, 2130969754, 2130969848, 2130969849};
    public static int[] RES_IDS_n6 = {16843039, 16843040, 16843840, 2130968670, 2130968697, 2130968934, 2130969746, 2130969754};
    /**
     * Holds 30 ids, so positions 0 to 29 are valid. Its final 2130970047 is also the last entry of
     * RES_IDS_p3, at position 2 there.
     */
    public static int[] RES_IDS_t6 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969178, 2130969179, 2130969331, 2130969332, 2130969554, 2130969978, 2130969979, 2130969980, 2130969985, 2130969986, 2130969987, 2130969991, 2130969992, 2130969993, 2130969994, 2130969995, 2130969999, 2130970000, 2130970001, 2130970038, 2130970039, 2130970040, 2130970045, 2130970046, 2130970047};
    public static int[] RES_IDS_X6 = {2130969807, 2130969808, 2130969809};
    public static int[] RES_IDS_Y6 = {16843039, 2130968612, 2130968638, 2130968667, 2130968670, 2130968671, 2130969021, 2130969496, 2130969746, 2130969754};
    public static int[] RES_IDS_j7 = {16842930, 16843126, 16843131, 16843362, 2130969670};
    public static int[] RES_IDS_k7 = {16842960, 2130968913};
    /**
     * Holds the same values as RES_IDS_h but is a separate array object, so a change to one is not
     * seen through the other.
     */
    public static int[] RES_IDS_l7 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] RES_IDS_m7 = {16843161};
    public static int[] RES_IDS_n7 = {2130968976};
    public static int[] RES_IDS_o7 = {16843044, 16843045, 16843074, 2130969767, 2130969815, 2130969873, 2130969874, 2130969876, 2130969988, 2130969989, 2130969990, 2130970037, 2130970049, 2130970050};
    /**
     * A single entry, 2130970065, which is also the last id of RES_IDS_P4 (position 10) and of
     * RES_IDS_c5 (position 1).
     */
    public static int[] RES_IDS_p7 = {2130970065};
    public static int[] RES_IDS_r7 = {16842754, 16842994, 16843087};
    public static int[] RES_IDS_v7 = {2130969877, 2130969878, 2130969879, 2130969880, 2130969881, 2130969882, 2130969883, 2130969884, 2130969885, 2130969886, 2130969887, 2130969888, 2130969889, 2130969890, 2130969891, 2130969892, 2130969893, 2130969894, 2130969895, 2130969896, 2130969897, 2130969898, 2130969900, 2130969901, 2130969903, 2130969904, 2130969905};
    public static int[] RES_IDS_X7 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969143, 2130969152, 2130969911, 2130969966};
    public static int[] RES_IDS_l8 = {2130969961};
    /**
     * Holds 74 ids, so positions 0 to 73 are valid. This is the top of the a9-to-H9 run of
     * position values.
     */
    public static int[] RES_IDS_n8 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 2130968729, 2130968730, 2130968731, 2130968732, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130968955, 2130968956, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969041, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969049, 2130969050, 2130969053, 2130969184, 2130969185, 2130969186, 2130969187, 2130969196, 2130969197, 2130969198, 2130969199, 2130969643, 2130969644, 2130969645, 2130969646, 2130969647, 2130969659, 2130969660, 2130969661, 2130969673, 2130969674, 2130969675, 2130969746, 2130969754, 2130969827, 2130969828, 2130969829, 2130969830, 2130969831, 2130969832, 2130969833, 2130969867, 2130969868, 2130969869};
    public static int[] RES_IDS_I9 = {16842804, 2130969036, 2130969037};
    /**
     * The entries 2130968916 to 2130968921 sit at positions 5 to 10 here and at 3 to 8 in
     * RES_IDS_a.
     */
    public static int[] RES_IDS_M9 = {16842927, 16843072, 2130968741, 2130968832, 2130968833, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130969437, 2130969439, 2130969497, 2130969507, 2130969609, 2130969610, 2130969670, 2130969858, 2130969860, 2130969861, 2130970006, 2130970010, 2130970011, 2130970012, 2130970013, 2130970014, 2130970015, 2130970017, 2130970018};
    public static int[] RES_IDS_N9 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968670, 2130969764};
    /**
     * Holds 12 ids. Its opening run from 16843552 to 16843560 sits at positions 0 to 8 here and at
     * 1 to 9 in RES_IDS_h3.
     */
    public static int[] RES_IDS_X9 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130970051};
    public static int[] RES_IDS_Y9 = {16842960, 2130968658, 2130968909, 2130968910, 2130969016, 2130969342, 2130969599, 2130969649, 2130969824, 2130970052, 2130970054};
    public static int[] RES_IDS_Z9 = {2130968913, 2130969703, 2130969704, 2130969705, 2130969706};
    public static int[] RES_IDS_aa = {16842752, 16842970, 2130969633, 2130969636, 2130969976};
    public static int[] RES_IDS_ba = {16842964, 2130968670, 2130968671};
    /**
     * A single entry, 16842948, the value that opens RES_IDS_E2, RES_IDS_F2, RES_IDS_H2,
     * RES_IDS_m3 and RES_IDS_U5.
     */
    public static int[] RES_IDS_ca = {16842948};
    /**
     * The last id array holds three ids, so only positions 0 to 2 are valid, and any RES_INDEX
     * value above 2 overruns it.
     */
    public static int[] RES_IDS_da = {16842960, 16842994, 16842995};

    // Named resources, aliases of the generated R fields.
    public static final int[] ProgressIndicator = R.styleable.ProgressIndicator;
    /**
     * The ProgressIndicator array above holds the same object as its source, since Java assigns
     * array references without copying. An element written through either name is therefore seen
     * through the other. Unlike the RES_INDEX fields, these ints are final: once class
     * initialisation sets them from the same-named fields under R.styleable, they cannot be
     * reassigned.
     */
    public static final int ProgressIndicator_hideAnimationBehavior = R.styleable.ProgressIndicator_hideAnimationBehavior;
    /**
     * Its name pairs it with the ProgressIndicator array, but no code here checks that its value
     * falls within that array's length. A read with a value outside 0 to length minus 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int ProgressIndicator_indicatorColor = R.styleable.ProgressIndicator_indicatorColor;
    public static final int ProgressIndicator_indicatorSize = R.styleable.ProgressIndicator_indicatorSize;
    /**
     * Holds whatever number the source field had when this class was initialised. A final int
     * keeps its own copy of that number, so a later change to the source is not seen here.
     */
    public static final int ProgressIndicator_indicatorTrackGapSize = R.styleable.ProgressIndicator_indicatorTrackGapSize;
    public static final int ProgressIndicator_showAnimationBehavior = R.styleable.ProgressIndicator_showAnimationBehavior;
    /**
     * Reading the ProgressIndicator array, or any non-final field above, first triggers
     * initialisation of the whole class, so all the arrays above are built even when only this
     * block is used.
     */
    public static final int ProgressIndicator_trackColor = R.styleable.ProgressIndicator_trackColor;
    public static final int ProgressIndicator_trackThickness = R.styleable.ProgressIndicator_trackThickness;
}
