/*
 * Decides which of 80 numbered fans a mahjong hand earns, and maps fan indices to names and point
 * values. calculate resets the shared static state and then takes one of two paths. The regular
 * path first prunes fans with applyExclusions. The special path needs one of a few special layouts
 * to pass first. Both then hand the lowest fan still at 0 to checkFan, which returns -1 or a count
 * and may mark other fans excluded or already counted, so the order of checks matters. Results
 * come back in the shared scratchList, one entry per count, and the next call clears them.
 */
package mahjong;

public class FanCalculator {

  /**
   * Eighty names, each between two commas, with a leading and a trailing comma; fanName(k) returns
   * the k-th, so inserting or reordering names shifts every index.
   */
  private static String fanNames =
      ",大四喜,大三元,绿一色,九莲宝灯,四杠,连七对,十三幺,清幺九,小四喜,小三元,字一色,四暗刻,一色双龙会,一色四同顺,一色四节高,"
      + "一色四步高,三杠,混幺九,七对,七星不靠,全双刻,清一色,一色三同顺,一色三节高,全大,全中,全小,清龙,三色双龙会,一色三步高,全带五,"
      + "三同刻,三暗刻,全不靠,组合龙,大于五,小于五,三风刻,花龙,推不倒,三色三同顺,三色三节高,无番胡,妙手回春,海底捞月,杠上开花,"
      + "抢杠胡,碰碰胡,混一色,三色三步高,五门齐,全求人,双暗杠,双箭刻,全带幺,不求人,双明杠,胡绝张,箭刻,圈风刻,门风刻,门前清,"
      + "平胡,四归一,双同刻,双暗刻,暗杠,断幺,一般高,喜相逢,连六,老少副,幺九刻,明杠,缺一门,无字,边张,坎张,单钓将,自摸,";
  /**
   * Filled once with the position of every comma in fanNames; 80 names need 81 commas, which
   * exactly fills this array.
   */
  private static int[] fanNameOffsets = new int[81];
  static {
    int pos = 0;
    byte index = 0;
    // Scans left to right, so the offsets end up in increasing order and each name is the text
    // between two neighbouring entries.
    for (; pos < fanNames.length(); ++pos) {
      if (fanNames.charAt(pos) == ',')
        fanNameOffsets[index++] = pos;
    }
  }
  // Per fan: 0 = not yet checked, -1 = excluded, > 0 = number of times it counts.
  private static byte[] fanState = new byte[80];
  /**
   * Fans that applyExclusions rules out when no code 1 to 4 is held anywhere, declared melds
   * included.
   */
  private static byte[] seatAnchors = new byte[] {0, 8, 19, 33, 37, 50, 59, 60};
  /**
   * Fans ruled out when no code 5 to 7 is held anywhere.
   */
  private static byte[] pairSeats = new byte[] {1, 9, 19, 33, 50, 53, 58};
  /**
   * Fans ruled out as soon as any code 1 to 7 is held.
   */
  private static byte[] chowSeats =
      new byte[] {3, 5, 7, 12, 20, 21, 24, 25, 26, 28, 30, 35, 36, 62, 67, 75};
  /**
   * Ruled out unless countGroups finds no suit at all.
   */
  private static byte[] singleCase = new byte[] {10};
  /**
   * Ruled out unless exactly one suit is present.
   */
  private static byte[] chowFlagA = new byte[] {2, 5, 3, 12, 21, 48};
  /**
   * Ruled out unless exactly two suits are present.
   */
  private static byte[] longKey = new byte[] {74};
  /**
   * Ruled out unless all three suits are present.
   */
  private static byte[] tripletHints = new byte[] {6, 19, 28, 33, 34, 40, 41, 49, 50};
  /**
   * Ruled out with fewer than four pungs; case 13 of checkFan also rules these out.
   */
  private static byte[] stepSeats = new byte[] {0, 4, 7, 14, 17, 20, 47, 10};
  /**
   * Ruled out with fewer than three pungs.
   */
  private static byte[] hiddenHints = new byte[] {1, 8, 16, 23, 31, 32, 37, 41};
  /**
   * Ruled out with fewer than two pungs.
   */
  private static byte[] flagHints = new byte[] {9, 52, 53, 56, 64, 65};
  /**
   * Ruled out when no pung is given.
   */
  private static byte[] forbiddenFans = new byte[] {3, 58, 59, 60, 66, 72};
  /**
   * Ruled out whenever at least one pung is given.
   */
  private static byte[] tryIndices = new byte[] {5, 6, 12, 15, 19, 28, 33};
  /**
   * Special layouts. The complete path excludes all of them except 5 and 18 before checking. The
   * special path tries the entries after the first, in order, and keeps the first that passes.
   */
  private static byte[] byteIndices = new byte[] {5, 6, 18, 19, 33, 34};
  /**
   * Ascending list of fans where finding one rules out others. In the complete path the first one
   * found excludes every entry after it. In the special path every entry still unchecked is
   * excluded once a layout passes.
   */
  private static byte[] nullIndices =
      new byte[] {0, 1, 2, 3, 5, 6, 7, 8, 9, 12, 13, 18, 19, 28, 33, 34, 38, 40, 41, 49};
  /**
   * Result stack handed back to callers; every calculate call clears it, so a caller must read or
   * copy it before calling again.
   */
  private static IntStack scratchList = new IntStack(20);
  /**
   * Scratch copy of the counts array, refilled at the start of every checkFan call, so a case may
   * add to it or consume it without affecting other checks.
   */
  private static byte[] tileCounts = new byte[40];

  /**
   * pungTiles holds one code per pung and chowTiles the lowest code of each run; pairTile 0 means
   * no pair was given. complete picks the regular path, and false picks the special-layout path,
   * which returns an empty stack when no layout matches.
   */
  public static IntStack calculate(
      MahjongHand hand,
      IntStack pungTiles,
      IntStack chowTiles,
      int pairTile,
      int winTile,
      boolean complete,
      boolean lastOfWall,
      boolean selfDrawn,
      boolean kongDraw,
      int seatWind,
      int roundWind) {
    // Both resets are needed because fanState and scratchList are static and each path assumes
    // every fan starts at 0 (unchecked) and the result is empty.
    scratchList.clear();
    for (int k = 0; k < fanState.length; ++k) fanState[k] = 0;
    if (complete) {
      return calculateComplete(
          hand, pungTiles, chowTiles, pairTile, winTile, lastOfWall, selfDrawn, kongDraw,
          seatWind, roundWind);
    } else {
      return calculateSpecial(
          hand, pungTiles, chowTiles, pairTile, winTile, lastOfWall, selfDrawn, kongDraw,
          seatWind, roundWind);
    }
  }

  /**
   * Prunes fans with applyExclusions, then decides the rest lowest index first. checkFan never
   * returns 0, so each pass fills the chosen slot and the loop ends after at most 80 passes.
   * Whatever a check writes for a later fan is final, because the loop only picks slots still at
   * 0.
   */
  private static IntStack calculateComplete(
      MahjongHand hand,
      IntStack pungTiles,
      IntStack chowTiles,
      int pairTile,
      int winTile,
      boolean lastOfWall,
      boolean selfDrawn,
      boolean kongDraw,
      int seatWind,
      int roundWind) {
    // Built once and passed to every check; each check works on its own copy in tileCounts.
    byte[] counts = hand.toCountArray();
    byte groupKinds = countGroups(hand, pungTiles, chowTiles);
    boolean exclusionDone = false;
    // The size of pungTiles is passed as the pung count, so the count-based exclusions follow the
    // pungs given by the caller.
    applyExclusions(hand, counts, groupKinds, pungTiles.size());
    // Of the special layouts only 5 and 18 can still be found on this path; 6, 19, 33 and 34 are
    // excluded here.
    for (int k = 0; k < byteIndices.length; ++k) {
      if (byteIndices[k] != 5 && byteIndices[k] != 18) fanState[byteIndices[k]] = -1;
    }
    int slot;
    while (true) {
      slot = -1;
      // Linear scan for the lowest unchecked fan. Lower indices are therefore decided before
      // higher ones, which the exclusion lists rely on.
      for (int m = 0; m < fanState.length; ++m) {
        if (fanState[m] == 0) {
          slot = m;
          break;
        }
      }
      if (slot == -1) break;
      // The returned value overwrites anything the check wrote into its own slot.
      fanState[slot] =
          checkFan(
              slot,
              hand,
              counts,
              pungTiles,
              chowTiles,
              pairTile,
              winTile,
              groupKinds,
              lastOfWall,
              selfDrawn,
              kongDraw,
              seatWind,
              roundWind);
      // Only the first positive fan that is listed in nullIndices triggers this, and every later
      // entry in the list is excluded. Example: slot 7 passes at position 6, so nullStart is 7 and
      // fans 8, 9, 12 and so on become -1. Earlier entries were already decided, because slots are
      // taken in increasing order.
      if (!exclusionDone && fanState[slot] > 0) {
        int nullStart = -1;
        for (int m = 0; m < nullIndices.length; ++m) {
          if (slot == nullIndices[m]) {
            nullStart = m + 1;
            exclusionDone = true;
            break;
          }
        }
        // nullStart equals the list length when the match is the last entry, 49. Nothing is left
        // to exclude, but exclusionDone is still set.
        if (nullStart > 0 && nullStart < nullIndices.length) {
          for (int m = nullStart; m < nullIndices.length; ++m) fanState[nullIndices[m]] = -1;
        }
      }
    }
    // Fan m is pushed once per count while its state counts down to 0, and excluded fans (-1) push
    // nothing. Example: fanState[68] == 2 pushes 68 twice.
    for (int m = 0; m < fanState.length; ++m) {
      for (; fanState[m] > 0; --fanState[m]) scratchList.push(m);
    }
    return scratchList;
  }

  /**
   * Tries layouts 6, 18, 19, 33 and 34 in that order and keeps the first that passes.
   * applyExclusions is not run on this path. When nothing passes, the cleared scratchList comes
   * back empty.
   */
  private static IntStack calculateSpecial(
      MahjongHand hand,
      IntStack pungTiles,
      IntStack chowTiles,
      int pairTile,
      int winTile,
      boolean lastOfWall,
      boolean selfDrawn,
      boolean kongDraw,
      int seatWind,
      int roundWind) {
    byte[] counts = hand.toCountArray();
    byte groupKinds = countGroups(hand, pungTiles, chowTiles);
    byte result = -1;
    // Starting at 1 skips layout 5. After the loop, idx points at the layout that passed; if none
    // passed, idx equals the array length and result is not positive.
    int idx = 1;
    for (; idx < byteIndices.length; ++idx) {
      result =
          checkFan(
              byteIndices[idx],
              hand,
              counts,
              pungTiles,
              chowTiles,
              pairTile,
              winTile,
              groupKinds,
              lastOfWall,
              selfDrawn,
              kongDraw,
              seatWind,
              roundWind);
      if (result > 0) break;
    }
    if (result <= 0) return scratchList;
    // Only entries still at 0 are excluded; values a check already wrote, such as the counts a
    // passing layout records for follow-up fans, are kept.
    for (int j = 0; j < nullIndices.length; ++j) {
      if (fanState[nullIndices[j]] == 0) fanState[nullIndices[j]] = -1;
    }
    // Written after the exclusion pass because every layout tried here is itself in nullIndices
    // and would otherwise be left at -1.
    fanState[byteIndices[idx]] = result;
    int slot;
    // Same lowest-first loop as the complete path, without the nullIndices step, which was applied
    // above.
    while (true) {
      slot = -1;
      for (int m = 0; m < fanState.length; ++m) {
        if (fanState[m] == 0) {
          slot = m;
          break;
        }
      }
      if (slot == -1) break;
      fanState[slot] =
          checkFan(
              slot,
              hand,
              counts,
              pungTiles,
              chowTiles,
              pairTile,
              winTile,
              groupKinds,
              lastOfWall,
              selfDrawn,
              kongDraw,
              seatWind,
              roundWind);
    }
    for (int m = 0; m < fanState.length; ++m) {
      for (; fanState[m] > 0; --fanState[m]) scratchList.push(m);
    }
    return scratchList;
  }

  /**
   * Takes the text between comma number index and comma number index+1, so index must be 0 to 79;
   * index 79 ends at the trailing comma. Example: fanName(0) runs from position 1 up to the second
   * comma.
   */
  public static String fanName(int index) {
    return fanNames.substring(fanNameOffsets[index] + 1, fanNameOffsets[index + 1]);
  }

  /**
   * Adds declared melds to a copy of counts: three per pong, four per kong, and one each of three
   * consecutive codes per getChows entry. It then sets to -1 the fans that cannot hold for this
   * suit count, pung count or mix of codes 1 to 7. It only ever writes -1, so it can rule fans out
   * but never count them, and counts itself stays unchanged for the checks.
   */
  private static void applyExclusions(
      MahjongHand hand, byte[] counts, byte groupKinds, int pungCount) {
    byte[] copy = new byte[counts.length];
    System.arraycopy(counts, 0, copy, 0, counts.length);
    IntStack pongs = hand.getPongs();
    IntStack concealedKongs = hand.getChows();
    IntStack minKongs = hand.getKongs();
    for (int k = 0; k < pongs.size(); ++k) copy[pongs.get(k)] += 3;
    for (int k = 0; k < minKongs.size(); ++k) copy[minKongs.get(k)] += 4;
    for (int k = 0; k < concealedKongs.size(); ++k) {
      copy[concealedKongs.get(k)]++;
      copy[concealedKongs.get(k) + 1]++;
      copy[concealedKongs.get(k) + 2]++;
    }
    // No code 1 to 4 anywhere.
    if (copy[1] + copy[2] + copy[3] + copy[4] == 0) {
      for (int k = 0; k < seatAnchors.length; ++k) fanState[seatAnchors[k]] = -1;
    }
    // No code 5 to 7 anywhere.
    if (copy[5] + copy[6] + copy[7] == 0) {
      for (int k = 0; k < pairSeats.length; ++k) fanState[pairSeats[k]] = -1;
    }
    // At least one code 1 to 7 is held.
    if (copy[1] + copy[2] + copy[3] + copy[4] + copy[5] + copy[6] + copy[7] > 0) {
      for (int k = 0; k < chowSeats.length; ++k) fanState[chowSeats[k]] = -1;
    }
    // groupKinds is the number of suits present, 0 to 3, and each of the next four lists needs one
    // exact value of it.
    if (groupKinds != 0) {
      for (int k = 0; k < singleCase.length; ++k) fanState[singleCase[k]] = -1;
    }
    if (groupKinds != 1) {
      for (int k = 0; k < chowFlagA.length; ++k) fanState[chowFlagA[k]] = -1;
    }
    if (groupKinds != 2) {
      for (int k = 0; k < longKey.length; ++k) fanState[longKey[k]] = -1;
    }
    if (groupKinds != 3) {
      for (int k = 0; k < tripletHints.length; ++k) fanState[tripletHints[k]] = -1;
    }
    // The pung thresholds stack: with 0 pungs all four lists are excluded, with 3 pungs only
    // stepSeats. Example: pungCount 2 excludes stepSeats and hiddenHints.
    if (pungCount < 4) {
      for (int k = 0; k < stepSeats.length; ++k) fanState[stepSeats[k]] = -1;
    }
    if (pungCount < 3) {
      for (int k = 0; k < hiddenHints.length; ++k) fanState[hiddenHints[k]] = -1;
    }
    if (pungCount < 2) {
      for (int k = 0; k < flagHints.length; ++k) fanState[flagHints[k]] = -1;
    }
    if (pungCount < 1) {
      for (int k = 0; k < forbiddenFans.length; ++k) fanState[forbiddenFans[k]] = -1;
    }
    if (pungCount != 0) {
      for (int k = 0; k < tryIndices.length; ++k) fanState[tryIndices[k]] = -1;
    }
  }

  /**
   * Returns -1 when the fan does not apply, otherwise a count of at least 1; no case returns 0. It
   * may also write fanState for other fans: -1 to rule them out, 1 to count them without a check.
   * Indices with no case (42, 46, 57) return -1. Suited codes are a base of 10, 20 or 30 plus a
   * rank from 1 to 9, while codes 1 to 7 belong to no suit.
   */
  private static byte checkFan(
      int fanIndex,
      MahjongHand hand,
      byte[] counts,
      IntStack pungTiles,
      IntStack chowTiles,
      int pairTile,
      int winTile,
      byte groupKinds,
      boolean lastOfWall,
      boolean selfDrawn,
      boolean kongDraw,
      int seatWind,
      int roundWind) {
    byte result = -1;
    int types = 0;
    IntStack peers = null;
    System.arraycopy(counts, 0, tileCounts, 0, counts.length);
    int pungCount = pungTiles.size();
    int chowCount = chowTiles.size();
    switch (fanIndex) {
      // Needs pungs of codes 1, 2, 3 and 4 in any order. A passing case lists fans to set to -1 so
      // the main loop skips them.
      case 0:
        if (pungTiles.indexOf(1) >= 0
            && pungTiles.indexOf(2) >= 0
            && pungTiles.indexOf(3) >= 0
            && pungTiles.indexOf(4) >= 0) {
          result = 1;
          byte[] list = new byte[] {59, 60, 37, 47, 8, 72, 74};
          for (byte idx = 0; idx < list.length; ++idx) fanState[list[idx]] = -1;
        }
        break;
      case 1:
        // Needs pungs of codes 5, 6 and 7.
        if (pungTiles.indexOf(5) >= 0
            && pungTiles.indexOf(6) >= 0
            && pungTiles.indexOf(7) >= 0) {
          result = 1;
          fanState[58] = fanState[53] = fanState[9] = fanState[74] = -1;
        }
        break;
      case 2:
        // Passes only when every held code, every pung and every run start is in the set 6, 32,
        // 33, 34, 36, 38, and every run starts at 32.
        result = 1;
        for (int k = 0; k < tileCounts.length; ++k) {
          if (tileCounts[k] != 0
              && (k != 32 && k != 33 && k != 34 && k != 36 && k != 38 && k != 6)) {
            result = -1;
            break;
          }
        }
        if (result == 1) {
          for (int k = 0; k < pungCount; ++k) {
            int tile = pungTiles.get(k);
            if (tile != 32
                && tile != 33
                && tile != 34
                && tile != 36
                && tile != 38
                && tile != 6) {
              result = -1;
              break;
            }
          }
        }
        if (result == 1) {
          for (int k = 0; k < chowCount; ++k) {
            if (chowTiles.get(k) != 32) {
              result = -1;
              break;
            }
          }
        }
        if (result == 1) fanState[74] = fanState[48] = -1;
        break;
      case 3:
        // One suit, and the winning tile must be suited. With the winning tile taken out, ranks 1
        // and 9 of its suit need exactly three copies each and ranks 2 to 8 exactly one. Example:
        // winTile 25 gives k = 21 and m = 29, so 21 and 29 need three each and 22 to 28 one each.
        if (groupKinds == 1 && winTile >= 11) {
          result = 1;
          tileCounts[winTile]--;
          int k = winTile - winTile % 10 + 1;
          int m = k + 8;
          for (int n = k; n <= m; ++n) {
            if (n == k || n == m) {
              if (tileCounts[n] != 3) {
                result = -1;
                break;
              }
            } else if (tileCounts[n] != 1) {
              result = -1;
              break;
            }
          }
          if (result == 1) {
            byte[] list = new byte[] {21, 55, 61, 74, 75, 76, 77, 78};
            for (byte idx = 0; idx < list.length; ++idx) fanState[list[idx]] = -1;
            // Fan 72 is counted once when the winning tile has rank 2, 5 or 8, and excluded
            // otherwise.
            int p = winTile % 10;
            if (p != 2 && p != 5 && p != 8) {
              fanState[72] = -1;
            } else {
              fanState[72] = 1;
            }
          }
        }
        break;
      case 4:
        // Four entries in getKongs.
        if (hand.getKongs().size() == 4) {
          result = 1;
          byte[] list = new byte[] {16, 47, 52, 56, 66, 73, 78};
          for (byte idx = 0; idx < list.length; ++idx) fanState[list[idx]] = -1;
        }
        break;
      case 5:
        // One suit, four runs and no declared melds. k is the lowest held code; it must be suited
        // with rank 1 to 3 so seven ranks fit, and each of the seven codes must be held exactly
        // twice. Example: k = 13 needs two each of 13 to 19.
        if (groupKinds == 1
            && chowCount == 4
            && hand.getChows().size() == 0
            && hand.getKongs().size() == 0
            && hand.getPongs().size() == 0) {
          int k = 0;
          for (int m = 0; m < tileCounts.length; ++m) {
            if (tileCounts[m] != 0) {
              k = m;
              break;
            }
          }
          if (k >= 11 && k % 10 < 4) {
            result = 1;
            for (int m = k; m < k + 7; ++m) {
              if (tileCounts[m] != 2) {
                result = -1;
                break;
              }
            }
          }
          if (result == 1) {
            // A pass rules out every higher fan. It then counts 43 or 44, depending on selfDrawn,
            // when lastOfWall is set, or 79 for a self-drawn win otherwise; these counts survive
            // because the loop skips non-zero slots.
            for (int m = fanIndex + 1; m < fanState.length; ++m) fanState[m] = -1;
            if (lastOfWall) {
              if (selfDrawn) fanState[43] = 1;
              else fanState[44] = 1;
            } else if (selfDrawn) {
              fanState[79] = 1;
            }
          }
        }
        break;
      case 6:
        // No pungs or runs; codes 11, 19, 21, 29, 31 and 39 must be held, and the count k must
        // show every code 1 to 7 held.
        if (pungCount == 0
            && chowCount == 0
            && tileCounts[11] > 0
            && tileCounts[19] > 0
            && tileCounts[21] > 0
            && tileCounts[29] > 0
            && tileCounts[31] > 0
            && tileCounts[39] > 0) {
          int k = 0;
          for (int m = 1; m < 8; ++m) k += tileCounts[m] > 0 ? 1 : 0;
          if (k == 7) {
            result = 1;
            // Same follow-up as case 5.
            for (int m = fanIndex + 1; m < fanState.length; ++m) fanState[m] = -1;
            if (lastOfWall) {
              if (selfDrawn) fanState[43] = 1;
              else fanState[44] = 1;
            } else if (selfDrawn) {
              fanState[79] = 1;
            }
          }
        }
        break;
      case 7:
        // A pair and four pungs, all suited with rank 1 or 9; a pung code of 7 or below fails at
        // once.
        if (pungCount == 4
            && pairTile >= 11
            && (pairTile % 10 == 1 || pairTile % 10 == 9)) {
          result = 1;
          for (int k = 0; k < pungCount; ++k) {
            int tile = pungTiles.get(k);
            if (tile <= 7 || (tile % 10 != 1 && tile % 10 != 9)) {
              result = -1;
              break;
            }
          }
        }
        if (result == 1) {
          byte[] list = new byte[] {47, 75, 17, 54, 72};
          for (byte idx = 0; idx < list.length; ++idx) fanState[list[idx]] = -1;
        }
        break;
      case 8:
        // Pair in codes 1 to 4 and at least three pungs in 1 to 4.
        if (pairTile >= 1 && pairTile <= 4) {
          int k = 0;
          for (int m = 0; m < pungCount; ++m) {
            int tile = pungTiles.get(m);
            if (tile >= 1 && tile <= 4) k++;
          }
          if (k >= 3) {
            result = 1;
            fanState[74] = fanState[72] = fanState[37] = -1;
          }
        }
        break;
      case 9:
        // Pair in codes 5 to 7 and at least two pungs in 5 to 7.
        if (pairTile >= 5 && pairTile <= 7) {
          int k = 0;
          for (int m = 0; m < pungCount; ++m) {
            int tile = pungTiles.get(m);
            if (tile >= 5 && tile <= 7) k++;
          }
          if (k >= 2) {
            result = 1;
            fanState[74] = fanState[53] = fanState[58] = -1;
          }
        }
        break;
      case 10:
        // No runs, no suit found by countGroups, and no held code from 11 upward.
        if (chowCount == 0 && groupKinds == 0) {
          result = 1;
          for (int k = 11; k < 40; ++k) {
            if (tileCounts[k] != 0) {
              result = -1;
              break;
            }
          }
          if (result < 0) {
            for (int k = 0; k < pungCount; ++k) {
              if (pungTiles.get(k) >= 11) {
                result = -1;
                break;
              }
            }
          }
          if (result == 1) {
            byte[] list = new byte[] {47, 17, 54, 72, 74};
            for (byte idx = 0; idx < list.length; ++idx) fanState[list[idx]] = -1;
          }
        }
        break;
      case 11:
        // k counts the pungs that are neither declared pongs nor covered by getKongCount. A pung
        // completed by a discarded winning tile does not count either. Example: four pungs with
        // one declared pong give k = 3, which fails.
        if (pungCount == 4) {
          int k = pungCount - hand.getPongs().size() - hand.getKongCount();
          if (!selfDrawn && pungTiles.indexOf(winTile) >= 0) k--;
          if (k == 4) {
            result = 1;
            fanState[65] = fanState[55] = fanState[47] = fanState[61] = fanState[32] = -1;
          }
        }
        break;
      case 12:
        // Rank-5 pair in a suit, no pungs, and two runs each at ranks 1 and 7 of that suit.
        // Example: pair 25 gives k = 20, which needs two runs at 21 and two at 27.
        if (pairTile >= 15 && (pairTile % 10) == 5 && pungCount == 0) {
          int k = pairTile - pairTile % 10;
          if (chowTiles.countOf(k + 1) == 2 && chowTiles.countOf(k + 7) == 2)
            result = 1;
        }
        if (result == 1) {
          byte[] list = new byte[] {62, 18, 21, 68, 71, 74, 75};
          for (byte idx = 0; idx < list.length; ++idx) fanState[list[idx]] = -1;
        }
        break;
      case 13:
        // No declared pongs or kongs. Each getChows run is added back into tileCounts, then the
        // scan looks for a code held twice (k) and a suited code n with n, n+1 and n+2 each held
        // four times (m); later matches replace earlier ones. Example: four each of 13, 14 and 15
        // plus two 19s passes.
        if (hand.getKongs().size() == 0 && hand.getPongs().size() == 0) {
          int k = 0;
          int m = 0;
          int n = 0;
          IntStack tryList = hand.getChows();
          for (k = 0; k < tryList.size(); ++k) {
            m = tryList.get(k);
            tileCounts[m]++;
            tileCounts[m + 1]++;
            tileCounts[m + 2]++;
          }
          k = m = 0;
          for (n = 0; n < tileCounts.length; ++n) {
            if (tileCounts[n] == 2) {
              k = n;
            } else if (tileCounts[n] == 4) {
              if ((n + 2 < 40)
                  && n >= 11
                  && tileCounts[n] == tileCounts[n + 1]
                  && tileCounts[n] == tileCounts[n + 2]) {
                m = n;
              }
            }
          }
          if (m > 0 && k > 0) {
            result = 1;
            byte[] list = new byte[] {23, 22, 68, 63, 74};
            for (byte idx = 0; idx < list.length; ++idx) fanState[list[idx]] = -1;
            // Counts fan 54 when the repeated run starts at rank 1 or 7. It then rules out the
            // same four pung-count lists that applyExclusions drops when no pung is given.
            if (m % 10 == 1 || m % 10 == 7) fanState[54] = 1;
            fanState[77] = fanState[76] = -1;
            for (n = 0; n < stepSeats.length; ++n) fanState[stepSeats[n]] = -1;
            for (n = 0; n < hiddenHints.length; ++n) fanState[hiddenHints[n]] = -1;
            for (n = 0; n < flagHints.length; ++n) fanState[flagHints[n]] = -1;
            for (n = 0; n < forbiddenFans.length; ++n) fanState[forbiddenFans[n]] = -1;
          }
        }
        break;
      case 14:
        // Four pungs whose sorted codes rise by exactly 1, for example 14, 15, 16, 17.
        if (pungCount == 4) {
          result = 1;
          int[] sorted = new int[4];
          for (int k = 0; k < pungCount; ++k) sorted[k] = pungTiles.get(k);
          MahjongHand.insertionSort(sorted, 0, 3);
          for (int k = pungCount - 1; k > 0; --k) {
            if (sorted[k] < 10 || (sorted[k] - sorted[k - 1] != 1)) {
              result = -1;
              break;
            }
          }
          if (result == 1) fanState[74] = fanState[23] = fanState[47] = fanState[22] = -1;
        }
        break;
      case 15:
        // Four runs whose sorted starts rise by one common step of 1 or 2, each gap compared with
        // the first. Example: 11, 13, 15, 17 passes with step 2; 11, 12, 14, 15 fails.
        if (chowCount == 4) {
          result = 1;
          int[] sorted = new int[4];
          for (int k = 0; k < chowCount; ++k) sorted[k] = chowTiles.get(k);
          MahjongHand.insertionSort(sorted, 0, 3);
          for (int k = chowCount - 1; k > 0; --k) {
            int m = sorted[k] - sorted[k - 1];
            if ((m != 1 && m != 2) || m != sorted[1] - sorted[0]) {
              result = -1;
              break;
            }
          }
          if (result == 1) fanState[74] = fanState[29] = fanState[71] = fanState[70] = -1;
        }
        break;
      case 16:
        // Three entries in getKongs.
        if (hand.getKongs().size() == 3) {
          result = 1;
          byte[] list = new byte[] {52, 56, 66, 73};
          for (byte idx = 0; idx < list.length; ++idx) fanState[list[idx]] = -1;
        }
        break;
      case 17:
        // Four pungs and a pair, each either a code 1 to 7 or a code with rank 1 or 9.
        if (pungCount == 4
            && ((pairTile >= 1 && pairTile <= 7)
                || ((pairTile % 10) == 1)
                || ((pairTile % 10) == 9))) {
          result = 1;
          for (int k = pungCount - 1; k >= 0; --k) {
            int tile = pungTiles.get(k);
            if ((tile < 1 || tile > 7)
                && (tile % 10 != 1)
                && (tile % 10 != 9)) {
              result = -1;
              break;
            }
          }
          if (result == 1) fanState[72] = fanState[54] = fanState[47] = -1;
        }
        break;
      case 18:
        {
          // No declared melds, and every held code has an even count. m stays 1 only when every
          // held code is suited with rank 1 or 9, and then fan 7 is counted too. Example: a held
          // 15 or 3 sets m to 0.
          int m = 1;
          if (hand.getKongs().size() == 0
              && hand.getChows().size() == 0
              && hand.getPongs().size() == 0) {
            result = 1;
            for (int n = 1; n < 40; ++n) {
              if (tileCounts[n] != 0) {
                if (tileCounts[n] % 2 != 0) {
                  result = -1;
                  break;
                } else if (n >= 10 && ((n % 10) == 1 || (n % 10) == 9)) {
                } else m = 0;
              }
            }
            if (result == 1) {
              fanState[61] = fanState[78] = fanState[55] = -1;
              fanState[65] = fanState[32] = fanState[68] = -1;
              if (m != 0) fanState[7] = 1;
            }
          }
          break;
        }
      case 19:
        // Needs pairTile 0, each code 1 to 7 exactly once, and no suited code twice. For each rank
        // pattern (1-4-7, 2-5-8, 3-6-9) the first suit holding any of its ranks is picked. The
        // picks must be three different suits (bases summing to 60) holding seven tiles in all.
        // Example: 11, 14, 17, 22, 25, 28, 33 give bases 10, 20, 30 and 3 + 3 + 1 tiles.
        if (pairTile == 0) {
          result = 1;
          for (int k = 1; k < 8; ++k) {
            if (tileCounts[k] != 1) {
              result = -1;
              break;
            }
          }
          for (int k = 11; k < 40; ++k) {
            if (tileCounts[k] >= 2) {
              result = -1;
              break;
            }
          }
          if (result == 1) {
            int k = 0;
            int m = 0;
            int n = 0;
            int p = 0;
            int q = 0;
            int r = 0;
            for (int s = 10; s < 40; s += 10) {
              if (k == 0) {
                p = s;
                k = tileCounts[p + 1] + tileCounts[p + 4] + tileCounts[p + 7];
              }
              if (m == 0) {
                q = s;
                m = tileCounts[q + 2] + tileCounts[q + 5] + tileCounts[q + 8];
              }
              if (n == 0) {
                r = s;
                n = tileCounts[r + 3] + tileCounts[r + 6] + tileCounts[r + 9];
              }
            }
            if (k == 0 || m == 0 || n == 0 || k + m + n != 7 || p + q + r != 60) result = -1;
            if (result == 1) {
              byte[] list = new byte[] {50, 55, 78, 33, 61};
              for (byte idx = 0; idx < list.length; ++idx) fanState[list[idx]] = -1;
            }
          }
        }
        break;
      case 20:
        // Four pungs and a pair, all with even codes.
        if (pungCount == 4 && (pairTile % 2) == 0) {
          result = 1;
          for (int k = pungCount - 1; k >= 0; --k) {
            if ((pungTiles.get(k) % 2) != 0) {
              result = -1;
              break;
            }
          }
          if (result == 1) fanState[75] = fanState[47] = fanState[67] = -1;
        }
        break;
      case 21:
        // Passes whenever exactly one suit is present.
        if (groupKinds == 1) {
          result = 1;
          if (result == 1) fanState[75] = fanState[74] = -1;
        }
        break;
      case 22:
        // At least three runs, and the first or second run start is suited and appears three
        // times. Example: 13, 13, 13, 27.
        if (chowCount >= 3) {
          int k;
          for (k = 0; k < 2; ++k) {
            int tile = chowTiles.get(k);
            if (tile >= 11 && chowTiles.countOf(tile) == 3) {
              result = 1;
              break;
            }
          }
          if (result == 1) fanState[68] = fanState[23] = -1;
        }
        break;
      case 23:
        // At least three pungs, where some suited pung t has equal numbers of pungs at t, t+1 and
        // t+2. Example: 13, 14, 15.
        if (pungCount >= 3) {
          int k;
          for (k = 0; k < pungCount; ++k) {
            int tile = pungTiles.get(k);
            int count1 = pungTiles.countOf(tile);
            int count2 = pungTiles.countOf(tile + 1);
            int count3 = pungTiles.countOf(tile + 2);
            if (tile >= 11 && count1 == count2 && count2 == count3) {
              result = 1;
              break;
            }
          }
        }
        break;
      case 24:
        // Pair, pungs and run starts all suited with rank 7 or more, so a run can only be 7-8-9.
        if (pairTile >= 17 && (pairTile % 10) >= 7) {
          result = 1;
          for (int k = 0; k < pungCount; ++k) {
            if (pungTiles.get(k) < 17 || (pungTiles.get(k) % 10) < 7) {
              result = -1;
              break;
            }
          }
          if (result == 1) {
            for (int k = 0; k < chowCount; ++k) {
              if (chowTiles.get(k) < 17 || (chowTiles.get(k) % 10) < 7) {
                result = -1;
                break;
              }
            }
          }
          if (result == 1) fanState[75] = fanState[35] = fanState[26] = fanState[25] = -1;
        }
        break;
      case 25:
        // Pair and pungs suited with ranks 4 to 6; every run must start at rank 4.
        if (pairTile >= 14
            && (pairTile % 10) >= 4
            && (pairTile % 10) <= 6) {
          result = 1;
          for (int k = 0; k < pungCount; ++k) {
            if (pungTiles.get(k) < 14
                || (pungTiles.get(k) % 10) < 4
                || (pungTiles.get(k) % 10) > 6) {
              result = -1;
              break;
            }
          }
          if (result == 1) {
            for (int k = 0; k < chowCount; ++k) {
              if (chowTiles.get(k) < 14 || (chowTiles.get(k) % 10) != 4) {
                result = -1;
                break;
              }
            }
          }
          if (result == 1) fanState[75] = fanState[67] = fanState[26] = -1;
        }
        break;
      case 26:
        // Pair and pungs suited with ranks 1 to 3; every run must start at rank 1.
        if (pairTile >= 11 && (pairTile % 10) <= 3) {
          result = 1;
          for (int k = 0; k < pungCount; ++k) {
            if (pungTiles.get(k) < 11 || ((pungTiles.get(k) % 10) > 3)) {
              result = -1;
              break;
            }
          }
          if (result == 1) {
            for (int k = 0; k < chowCount; ++k) {
              if (chowTiles.get(k) < 11 || ((chowTiles.get(k) % 10) > 1)) {
                result = -1;
                break;
              }
            }
          }
          if (result == 1) fanState[75] = fanState[36] = -1;
        }
        break;
      case 27:
        // At least three runs; the first or second start t is suited and runs at t+3 and t+6
        // exist. Example: 21, 24, 27.
        if (chowCount >= 3) {
          int k = 0;
          for (k = 0; k < 2; ++k) {
            int tile = chowTiles.get(k);
            int count1 = chowTiles.countOf(tile + 3);
            int count2 = chowTiles.countOf(tile + 6);
            if (tile >= 11 && count1 > 0 && count2 > 0) {
              result = 1;
              break;
            }
          }
          if (result == 1) fanState[71] = fanState[70] = -1;
        }
        break;
      case 28:
        // Four runs and a rank-5 pair. Among the first three runs, each rank-1 run with exactly
        // one rank-7 run in its suit records that suit's base. The first two bases recorded plus
        // the pair's base must total 60. Example: runs 11, 17, 21, 27 and pair 35 give 10 + 20 +
        // 30.
        if (chowCount == 4 && (pairTile % 10) == 5 && pairTile >= 11) {
          int k = 0;
          int m = 0;
          int tile = 0;
          int n = pairTile - pairTile % 10;
          for (int p = 0; p < 3; ++p) {
            tile = chowTiles.get(p);
            if ((tile % 10) == 1
                && chowTiles.countOf(tile + 6) == 1) {
              if (k == 0) k = tile - tile % 10;
              else if (m == 0) m = tile - tile % 10;
            }
          }
          if (k + m + n == 60) {
            result = 1;
            byte[] list = new byte[] {69, 71, 75, 62, 68};
            for (byte idx = 0; idx < list.length; ++idx) fanState[list[idx]] = -1;
          }
        }
        break;
      case 29:
        // At least three runs; the first or second start t is suited and has single runs at t+1
        // and t+2 or at t+2 and t+4. Example: 12, 14, 16.
        if (chowCount >= 3) {
          for (int k = 0; k < 2; ++k) {
            int tile = chowTiles.get(k);
            if (tile < 11) continue;
            if ((chowTiles.countOf(tile + 1) == 1
                    && chowTiles.countOf(tile + 2) == 1)
                || (chowTiles.countOf(tile + 2) == 1
                    && chowTiles.countOf(tile + 4) == 1)) {
              result = 1;
              break;
            }
          }
        }
        break;
      case 30:
        // Rank-5 suited pair; every run starts at rank 3 to 5 and every pung is rank 5 in a suit.
        if (pairTile >= 15 && (pairTile % 10) == 5) {
          result = 1;
          int tile = 0;
          for (int k = 0; k < chowCount; ++k) {
            tile = chowTiles.get(k);
            if (tile < 11 || (tile % 10) < 3 || (tile % 10) > 5) {
              result = -1;
              break;
            }
          }
          if (result == 1) {
            for (int k = 0; k < pungCount; ++k) {
              tile = pungTiles.get(k);
              if (tile < 15 || ((tile % 10) != 5)) {
                result = -1;
                break;
              }
            }
          }
          if (result == 1) fanState[75] = fanState[67] = -1;
        }
        break;
      case 31:
        // Three suits and at least three pungs. The first or second pung, if suited, needs a pung
        // of its rank exactly once in each suit. Example: 14, 24, 34.
        if (pungCount >= 3 && groupKinds == 3) {
          for (int k = 0; k < 2; ++k) {
            int tile = pungTiles.get(k);
            if (tile >= 11) {
              int m = tile % 10;
              if (pungTiles.countOf(10 + m) == 1
                  && pungTiles.countOf(20 + m) == 1
                  && pungTiles.countOf(30 + m) == 1) {
                result = 1;
                break;
              }
            }
          }
          if (result == 1) fanState[64] = -1;
        }
        break;
      case 32:
        if (pungCount >= 3) {
          // Same count as case 11, needing three.
          int k = pungCount - hand.getPongs().size() - hand.getKongCount();
          if (!selfDrawn && pungTiles.indexOf(winTile) >= 0) k--;
          if (k >= 3) {
            result = 1;
            fanState[65] = -1;
          }
        }
        break;
      case 33:
        // Needs pairTile 0, codes 1 to 7 held at most once, and no suited code twice; qd keeps how
        // many codes 1 to 7 are held. For each rank pattern the first suit holding two or three of
        // its ranks is taken. The picks need three different suits, and with qd the total must be
        // 14. Example: five codes from 1 to 7 plus 3 + 3 + 3 suited tiles make 14, and qd 5 also
        // counts fan 34.
        if (pairTile == 0) {
          result = 1;
          int k = 0;
          int tile = 0;
          for (k = 1; k < 8; ++k) {
            if (tileCounts[k] != 1 && tileCounts[k] > 0) {
              result = -1;
              break;
            }
            tile += tileCounts[k];
          }
          for (k = 11; k < 40; ++k) {
            if (tileCounts[k] >= 2) {
              result = -1;
              break;
            }
          }
          int qd = tile;
          if (result == 1) {
            boolean pass1 = false, pass2 = false, pass3 = false;
            int pattern1 = 0, pattern2 = 0, pattern3 = 0;
            for (k = 10; k < 40; k += 10) {
              if (!pass1) {
                pattern1 = k;
                int sum1 = tileCounts[k + 1] + tileCounts[k + 4] + tileCounts[k + 7];
                pass1 = sum1 == 2 || sum1 == 3;
                if (pass1) tile += sum1;
              }
              if (!pass2) {
                pattern2 = k;
                int sum2 = tileCounts[k + 2] + tileCounts[k + 5] + tileCounts[k + 8];
                pass2 = sum2 == 2 || sum2 == 3;
                if (pass2) tile += sum2;
              }
              if (!pass3) {
                pattern3 = k;
                int sum3 = tileCounts[k + 3] + tileCounts[k + 6] + tileCounts[k + 9];
                pass3 = sum3 == 2 || sum3 == 3;
                if (pass3) tile += sum3;
              }
            }
            if (!pass1 || !pass2 || !pass3 || (pattern1 + pattern2 + pattern3) != 60 || tile != 14)
              result = -1;
            if (result == 1) {
              byte[] list = new byte[] {50, 55, 78, 61};
              for (byte idx = 0; idx < list.length; ++idx) fanState[list[idx]] = -1;
              if (qd == 5) fanState[34] = 1;
            }
          }
        }
        break;
      case 34:
        {
          // Only with pairTile 0 and at most one set given. For each rank pattern, the first suit
          // holding all three of its ranks has them removed from tileCounts; three different suits
          // are needed. searchDecomposition must then split what is left into one pair and sets.
          if (pairTile == 0 && pungCount + chowCount <= 1) {
            int k = 0;
            int m = 0;
            int n = 0;
            for (int p = 10; p < 40; p += 10) {
              if (k == 0) {
                if (tileCounts[p + 1] != 0
                    && tileCounts[p + 4] != 0
                    && tileCounts[p + 7] != 0) {
                  k = p;
                  tileCounts[p + 1]--;
                  tileCounts[p + 4]--;
                  tileCounts[p + 7]--;
                }
              }
              if (m == 0) {
                if (tileCounts[p + 2] != 0
                    && tileCounts[p + 5] != 0
                    && tileCounts[p + 8] != 0) {
                  tileCounts[p + 2]--;
                  tileCounts[p + 5]--;
                  tileCounts[p + 8]--;
                  m = p;
                }
              }
              if (n == 0) {
                if (tileCounts[p + 3] != 0
                    && tileCounts[p + 6] != 0
                    && tileCounts[p + 9] != 0) {
                  tileCounts[p + 3]--;
                  tileCounts[p + 6]--;
                  tileCounts[p + 9]--;
                  n = p;
                }
              }
            }
            if (k + m + n == 60) {
              int tile = 0;
              int q = 0;
              int r = 0;
              if (chowCount != 0) tile = chowTiles.get(0);
              else if (pungCount != 0) q = pungTiles.get(0);
              // peers receives the pair. The set the search pushes onto pungTiles or chowTiles is
              // popped again here, and a triplet code is kept in q.
              peers = new IntStack(1);
              if (searchDecomposition(tileCounts, chowTiles, pungTiles, peers)) {
                result = 1;
                tile = peers.pop();
                if (pungTiles.size() > pungCount) q = pungTiles.pop();
                else if (chowTiles.size() > chowCount) chowTiles.pop();
                // tile now holds the pair and q the triplet, or 0 when the set is a run. Counts 78
                // if the winning tile is the pair. Counts 50 if both are below 10 with codes
                // summing above 8 (e.g. 3 and 6). Counts 62 for a run and 75 if both are suited.
                // Counts 63 if q is held, and 72 for a rank 1 or 9 triplet or a 1 to 4 triplet
                // matching neither wind.
                if (winTile == tile) fanState[78] = 1;
                if ((q > 0 && q < 10 && tile < 10) && (q + tile > 8)) fanState[50] = 1;
                if (q == 0) fanState[62] = 1;
                if (tile > 10 && q > 10) fanState[75] = 1;
                if (q > 0 && counts[q] > 0) fanState[63] = 1;
                if (q > 10 && (q % 10 == 1 || q % 10 == 9)) {
                  fanState[72] = 1;
                } else if (q >= 1 && q <= 4) {
                  if (q != seatWind && q != roundWind) fanState[72] = 1;
                }
              }
              peers = null;
            }
          }
        }
        break;
      case 35:
        // Pair, pungs and run starts suited with rank 6 or more.
        if (pairTile > 15 && (pairTile % 10) > 5) {
          result = 1;
          for (byte k = 0; k < pungTiles.size(); ++k) {
            int tile = pungTiles.get(k);
            if (tile < 15 || (tile % 10) <= 5) {
              result = -1;
              break;
            }
          }
          if (result == 1) {
            for (byte k = 0; k < chowTiles.size(); ++k) {
              int tile = chowTiles.get(k);
              if (tile < 15 || (tile % 10) <= 5) {
                result = -1;
                break;
              }
            }
          }
          if (result == 1) fanState[75] = -1;
        }
        break;
      case 36:
        // Pair and pungs with ranks 1 to 4; runs must start at rank 1 or 2 so their top rank stays
        // below 5.
        if (pairTile >= 11 && (pairTile % 10) < 5) {
          result = 1;
          for (byte k = 0; k < pungTiles.size(); ++k) {
            int tile = pungTiles.get(k);
            if (tile < 11 || (tile % 10) >= 5) {
              result = -1;
              break;
            }
          }
          if (result == 1) {
            for (byte k = 0; k < chowTiles.size(); ++k) {
              int tile = chowTiles.get(k);
              if (tile < 11 || (tile % 10) + 2 >= 5) {
                result = -1;
                break;
              }
            }
          }
          if (result == 1) fanState[75] = -1;
        }
        break;
      case 37:
        // At least three pungs, exactly three of them in codes 1 to 4.
        if (pungCount >= 3) {
          int k = 0;
          for (int m = 0; m < pungCount; ++m) {
            int tile = pungTiles.get(m);
            if (tile >= 1 && tile <= 4) k++;
          }
          if (k == 3) {
            result = 1;
            fanState[74] = fanState[72] = -1;
          }
        }
        break;
      case 38:
        // Three suits and at least three runs. Each suited run marks slots[row][suit], with rows
        // for start ranks 1, 4 and 7 and columns for bases 10, 20 and 30. Rows 0 and 1 and rows 1
        // and 2 must all be non-empty and differ pairwise.
        if (groupKinds == 3 && chowCount >= 3) {
          int m = 0;
          byte[][] slots =
              new byte[][] {
                new byte[] {0, 0, 0}, new byte[] {0, 0, 0}, new byte[] {0, 0, 0},
              };
          for (int k = 0; k < chowCount; ++k) {
            int tile = chowTiles.get(k);
            if (tile >= 10) {
              int x = 0;
              int y = 0;
              if (tile > 30) {
                x = 2;
              } else if (tile > 20) {
                x = 1;
              } else if (tile > 10) {
                x = 0;
              }
              switch (tile % 10) {
                case 1:
                  y = 0;
                  break;
                case 4:
                  y = 1;
                  break;
                case 7:
                  y = 2;
                  break;
              }
              slots[y][x] = 1;
            }
          }
          result = 1;
          for (int k = 0; k < 2; ++k) {
            m = k + 1;
            if ((slots[k][0] == slots[m][0]
                    && slots[k][1] == slots[m][1]
                    && slots[k][2] == slots[m][2])
                || (slots[k][0] == 0 && slots[k][1] == 0 && slots[k][2] == 0)
                || (slots[m][0] == 0 && slots[m][1] == 0 && slots[m][2] == 0)) {
              result = -1;
              break;
            }
          }
        }
        break;
      case 39:
        {
          // Adds declared pongs, kongs and getChows runs into tileCounts. Fails if any held code
          // is 1 to 6, 11 to 19, 26, 27, 31, 33 or 37.
          IntStack pongs = hand.getPongs();
          IntStack minKongs = hand.getKongs();
          IntStack concealedKongs = hand.getChows();
          for (int k = 0; k < pongs.size(); ++k) tileCounts[pongs.get(k)] += 3;
          for (int k = 0; k < minKongs.size(); ++k) tileCounts[minKongs.get(k)] += 4;
          for (int k = 0; k < concealedKongs.size(); ++k) {
            tileCounts[concealedKongs.get(k)]++;
            tileCounts[concealedKongs.get(k) + 1]++;
            tileCounts[concealedKongs.get(k) + 2]++;
          }
          result = 1;
          for (int k = 0; k < tileCounts.length; ++k) {
            if (tileCounts[k] != 0) {
              if (k == 26
                  || k == 27
                  || k == 31
                  || k == 33
                  || k == 37
                  || (k >= 1 && k <= 6)
                  || (k >= 11 && k <= 19)) {
                result = -1;
                break;
              }
            }
          }
          if (result == 1) fanState[74] = -1;
        }
        break;
      case 40:
        // Three suits, at least three runs, and some run's rank appears as a run start in all
        // three suits. Example: 13, 23, 33.
        if (groupKinds == 3 && chowCount >= 3) {
          int m = 0;
          for (int k = 0; k < chowCount; ++k) {
            m = chowTiles.get(k) % 10;
            if (chowTiles.countOf(10 + m) != 0
                && chowTiles.countOf(20 + m) != 0
                && chowTiles.countOf(30 + m) != 0) {
              result = 1;
              break;
            }
          }
          if (result == 1) fanState[69] = -1;
        }
        break;
      case 41:
        // Three suits and at least three pungs. Each pung splits into rank (parts[0]) and base
        // (parts[1]), and every choice of three of the four slots is tried; a slot left unused
        // keeps base 0 and is skipped. The bases must total 60, and rank m must differ from one of
        // the others by 1 and from the other by 1 or 2. Example: 13, 24, 35 give m 3, n 4, p 5.
        if (groupKinds == 3 && pungCount >= 3) {
          int[][] parts = new int[][] {new int[4], new int[4]};
          int[][] triples =
              new int[][] {new int[] {0, 1, 2}, new int[] {0, 1, 3}, new int[] {0, 2, 3},
                           new int[] {1, 2, 3},
              };
          for (int k = 0; k < pungCount; ++k) {
            int tile = pungTiles.get(k);
            parts[0][k] = tile % 10;
            parts[1][k] = tile - parts[0][k];
          }
          for (int k = 0; k < triples.length; ++k) {
            if (!(parts[1][triples[k][0]] == 0
                || parts[1][triples[k][1]] == 0
                || parts[1][triples[k][2]] == 0)) {
              if (parts[1][triples[k][0]] + parts[1][triples[k][1]] + parts[1][triples[k][2]] == 60) {
                int m = parts[0][triples[k][0]];
                int n = parts[0][triples[k][1]];
                int p = parts[0][triples[k][2]];
                if ((Math.abs(m - n) == 1 && Math.abs(m - p) == 2)
                    || (Math.abs(m - p) == 1 && Math.abs(m - n) == 2)
                    || (Math.abs(m - p) == 1 && Math.abs(m - n) == 1)) {
                  result = 1;
                  break;
                }
              }
            }
          }
        }
        break;
      case 43:
        // Last tile of the wall, self-drawn; fan 79 is then not counted separately.
        if (lastOfWall && selfDrawn) {
          result = 1;
          fanState[79] = -1;
        }
        break;
      case 44:
        // Last tile of the wall, not self-drawn.
        if (lastOfWall && !selfDrawn) result = 1;
        break;
      case 45:
        // Win on the draw after a kong; rules out fan 79.
        if (kongDraw) {
          result = 1;
          fanState[79] = -1;
        }
        break;
      case 47:
        // A pair and four pungs.
        if (pairTile != 0 && pungCount == 4) result = 1;
        break;
      case 48:
        // One suit plus at least one code 1 to 7, found among held codes, pungs or run starts.
        if (groupKinds == 1) {
          for (int k = 1; k < 8; ++k) {
            if (tileCounts[k] != 0) {
              result = 1;
              break;
            }
          }
          if (result < 0) {
            for (int k = 0; k < pungCount; ++k) {
              if (pungTiles.get(k) <= 7) {
                result = 1;
                break;
              }
            }
          }
          if (result < 0) {
            for (int k = 0; k < chowCount; ++k) {
              if (chowTiles.get(k) <= 7) {
                result = 1;
                break;
              }
            }
          }
        }
        break;
      case 49:
        // Same test as case 41, applied to run starts. Example: runs 11, 22, 33 give ranks 1, 2, 3
        // in three suits.
        if (groupKinds == 3 && chowCount >= 3) {
          int[][] parts = new int[][] {new int[4], new int[4]};
          int[][] triples =
              new int[][] {new int[] {0, 1, 2}, new int[] {0, 1, 3}, new int[] {0, 2, 3},
                           new int[] {1, 2, 3},
              };
          for (int k = 0; k < chowCount; ++k) {
            int tile = chowTiles.get(k);
            parts[0][k] = tile % 10;
            parts[1][k] = tile - parts[0][k];
          }
          for (int k = 0; k < triples.length; ++k) {
            if (!(parts[1][triples[k][0]] == 0
                || parts[1][triples[k][1]] == 0
                || parts[1][triples[k][2]] == 0)) {
              if (parts[1][triples[k][0]] + parts[1][triples[k][1]] + parts[1][triples[k][2]] == 60) {
                int m = parts[0][triples[k][0]];
                int n = parts[0][triples[k][1]];
                int p = parts[0][triples[k][2]];
                if ((Math.abs(m - n) == 1 && Math.abs(m - p) == 2)
                    || (Math.abs(m - p) == 1 && Math.abs(m - n) == 2)
                    || (Math.abs(m - p) == 1 && Math.abs(m - n) == 1)) {
                  result = 1;
                  break;
                }
              }
            }
          }
        }
        break;
      case 50:
        // Any non-zero pairTile passes at once. Otherwise three suits are needed plus codes from
        // both 1 to 4 and 5 to 7, held or in declared pongs or kongs.
        if (pairTile >= 1) {
          result = 1;
          break;
        }
        if (groupKinds == 3) {
          int k = 0;
          int m = 0;
          for (int n = 0; n < tileCounts.length; ++n) {
            if (tileCounts[n] != 0) {
              if (n >= 5 && n <= 7) m = 1;
              else if (n >= 1 && n <= 4) k = 1;
            }
          }
          IntStack pongs = hand.getPongs();
          IntStack minKongs = hand.getKongs();
          for (int n = 0; n < pongs.size(); ++n) {
            int tile = pongs.get(n);
            if (tile <= 7) {
              if (tile >= 1 && tile <= 4) {
                k = 1;
              } else {
                m = 1;
              }
            }
          }
          for (int n = 0; n < minKongs.size(); ++n) {
            int tile = minKongs.get(n);
            if (tile <= 7) {
              if (tile >= 1 && tile <= 4) {
                k = 1;
              } else {
                m = 1;
              }
            }
          }
          if (k != 0 && m != 0) result = 1;
        }
        break;
      case 51:
        {
          int k = 0;
          // A win not self-drawn with getKongCount above 0, where getKongCount plus declared runs
          // and pongs makes four.
          if (!selfDrawn && (k = hand.getKongCount()) > 0) {
            if (k + hand.getChows().size() + hand.getPongs().size() == 4) result = 1;
          }
          break;
        }
      case 52:
        // getKongs has at least two more entries than getKongCount; rules out 65.
        if (hand.getKongs().size() - hand.getKongCount() >= 2) {
          result = 1;
          fanState[65] = -1;
        }
        break;
      case 53:
        // At least two pungs in codes 5 to 7; rules out 58.
        if (pungCount >= 2) {
          int k = 0;
          for (int m = 0; m < pungCount; ++m) {
            int tile = pungTiles.get(m);
            if (tile >= 5 && tile <= 7) {
              k++;
            }
            if (k >= 2) {
              result = 1;
              fanState[58] = -1;
              break;
            }
          }
        }
        break;
      case 54:
        // Since && binds tighter than ||, this reads: pairTile from 1 to 7, or pair rank 1, or
        // pair rank 9. Suited runs must start at rank 1 or 7 and suited pungs be rank 1 or 9;
        // codes 10 and below pass.
        if (pairTile != 0 && pairTile < 8 || pairTile % 10 == 1 || pairTile % 10 == 9) {
          result = 1;
          for (int k = 0; k < chowCount; ++k) {
            int tile = chowTiles.get(k);
            if (tile > 10 && (tile % 10 != 1) && (tile % 10 != 7)) {
              result = -1;
              break;
            }
          }
          if (result == 1) {
            for (int k = 0; k < pungCount; ++k) {
              int tile = pungTiles.get(k);
              if (tile > 10 && (tile % 10 != 1) && (tile % 10 != 9)) {
                result = -1;
                break;
              }
            }
          }
        }
        break;
      case 55:
        // Self-drawn with no declared runs or pongs and getKongCount 0.
        if (selfDrawn
            && hand.getChows().size() == 0
            && hand.getPongs().size() == 0
            && hand.getKongCount() == 0) {
          result = 1;
          fanState[79] = -1;
        }
        break;
      case 56:
        // getKongCount at least 2; rules out 73.
        if (hand.getKongCount() >= 2) {
          result = 1;
          fanState[73] = -1;
        }
        break;
      case 58:
        // Some pung in codes 5 to 7.
        if (pungCount >= 1) {
          for (int k = 0; k < pungCount; ++k) {
            int tile = pungTiles.get(k);
            if (tile >= 5 && tile <= 7) {
              result = 1;
              break;
            }
          }
        }
        break;
      case 59:
        // Some pung equals seatWind.
        if (pungCount >= 1) {
          for (int k = 0; k < pungCount; ++k) {
            int tile = pungTiles.get(k);
            if (tile == seatWind) {
              result = 1;
              break;
            }
          }
        }
        break;
      case 60:
        // Some pung equals roundWind.
        if (pungCount >= 1) {
          for (int k = 0; k < pungCount; ++k) {
            int tile = pungTiles.get(k);
            if (tile == roundWind) {
              result = 1;
              break;
            }
          }
        }
        break;
      case 61:
        // A win not self-drawn, with no declared runs or pongs and getKongCount 0.
        if (!selfDrawn
            && hand.getKongCount() == 0
            && hand.getPongs().size() == 0
            && hand.getChows().size() == 0) result = 1;
        break;
      case 62:
        // A suited pair with four runs passes. Otherwise, with three pungs and no declared pongs
        // or kongs, the pungs are scanned in order. A code below 11 fails at once, and a pung with
        // single pungs at the next two codes passes. Example: 14, 15, 16 pass on the first pung.
        if (pairTile >= 11 && chowCount == 4) {
          result = 1;
          fanState[75] = -1;
        } else if (pairTile >= 11 && pungCount == 3) {
          if (hand.getPongs().size() != 0 || hand.getKongs().size() != 0) break;
          for (int k = 0; k < pungCount; ++k) {
            int tile = pungTiles.get(k);
            if (tile < 11) {
              result = -1;
              break;
            } else if (pungTiles.countOf(tile + 1) == 1
                && pungTiles.countOf(tile + 2) == 1) {
              result = 1;
              break;
            }
          }
        }
        break;
      case 63:
        {
          // Adds declared pongs and getChows runs to tileCounts and returns how many codes are
          // held four times. Example: four 12s and four 25s give 2.
          IntStack pongs = hand.getPongs();
          IntStack kongs = hand.getChows();
          for (int k = 0; k < pongs.size(); ++k) tileCounts[pongs.get(k)] += 3;
          for (int k = 0; k < kongs.size(); ++k) {
            tileCounts[kongs.get(k)]++;
            tileCounts[kongs.get(k) + 1]++;
            tileCounts[kongs.get(k) + 2]++;
          }
          for (int k = 0; k < tileCounts.length; ++k) {
            if (tileCounts[k] == 4) {
              if (result < 0) result = 1;
              else result++;
            }
          }
        }
        break;
      case 64:
        {
          // Each suited pung whose rank has at least two pungs across the suits adds one, counting
          // itself, so a matched pair of pungs scores 2. An even total is halved. Example: 13 and
          // 23 give 2, then 1; 13, 23, 33 give 3, which is odd and stays 3.
          if (pungCount >= 2) {
            for (int k = 0; k < pungCount; ++k) {
              int tile = pungTiles.get(k);
              if (tile >= 10) {
                int m = tile % 10;
                int count = pungTiles.countOf(10 + m) + pungTiles.countOf(20 + m) + pungTiles.countOf(30 + m);
                if (count >= 2) {
                  if (result < 1) result = 1;
                  else result++;
                }
              }
            }
            if ((result % 2) == 0) result /= 2;
          }
          break;
        }
      case 65:
        {
          // Same count as case 11, needing two.
          int k = pungCount - hand.getPongs().size() - hand.getKongCount();
          if (!selfDrawn && pungTiles.indexOf(winTile) >= 0) k--;
          if (k >= 2) result = 1;
          break;
        }
      case 66:
        {
          // getKongs has exactly one more entry than getKongCount.
          if (hand.getKongs().size() - hand.getKongCount() == 1) result = 1;
          break;
        }
      case 67:
        // Fails on any held code or pung below 10 or with rank 1 or 9. Runs may not start at rank
        // 1 or 7, because such a run would hold a 1 or a 9.
        result = 1;
        for (int k = 1; k < 40; ++k) {
          int m = k % 10;
          if (tileCounts[k] != 0) {
            if (k < 10 || m == 1 || m == 9) {
              result = -1;
              break;
            }
          }
        }
        if (result == 1) {
          for (int k = 0; k < pungCount; ++k) {
            int tile = pungTiles.get(k);
            int m = tile % 10;
            if (tile < 10 || m == 1 || m == 9) {
              result = -1;
              break;
            }
          }
        }
        if (result == 1) {
          for (int k = 0; k < chowCount; ++k) {
            int tile = chowTiles.get(k);
            int m = tile % 10;
            if (tile < 10 || m == 1 || m == 7) {
              result = -1;
              break;
            }
          }
          if (result == 1) {
            fanState[75] = -1;
          }
        }
        break;
      case 68:
        // Each distinct run start held at least twice adds one; peers records the starts already
        // seen. Example: 12, 12, 15, 15 give 2.
        if (chowCount >= 2) {
          int tile = 0;
          peers = new IntStack(4);
          for (int k = 0; k < chowCount; ++k) {
            tile = chowTiles.get(k);
            if (peers.indexOf(tile) < 0) {
              peers.push(tile);
              if (chowTiles.countOf(tile) >= 2) {
                if (result < 0) result = 1;
                else result++;
              }
            }
          }
          peers.clear();
          peers = null;
        }
        break;
      case 69:
        // For each distinct run rank, recorded in peers, adds one if a run of that rank exists in
        // either of the other suits.
        if (groupKinds >= 2 && chowCount >= 2) {
          int m = 0;
          int n = 0;
          peers = new IntStack(4);
          for (int k = 0; k < chowCount; ++k) {
            m = chowTiles.get(k) % 10;
            if (peers.indexOf(m) < 0) {
              peers.push(m);
              // Bases of the other two suits (10, 20 or 30)
              n = (chowTiles.get(k) - m + 10) % 30;
              // A remainder of 0 stands for base 30. Example: run 24 gives 30 % 30 = 0, so n = 30,
              // then p = 40 % 30 = 10.
              n = n == 0 ? 30 : n;
              int p = (n + 10) % 30;
              p = p == 0 ? 30 : p;
              if ((chowTiles.countOf(n + m) + chowTiles.countOf(p + m)) >= 1) {
                if (result < 0) result = 1;
                else result++;
              }
            }
          }
          peers.clear();
          peers = null;
        }
        break;
      case 70:
        {
          // Some run t has exactly one run starting at t+3. Example: 12 and 15.
          if (chowCount >= 2) {
            for (int k = 0; k < chowCount; ++k) {
              if (chowTiles.countOf(chowTiles.get(k) + 3) == 1) {
                result = 1;
                break;
              }
            }
          }
          break;
        }
      case 71:
        {
          // A rank-1 run with a run six codes higher, the rank-7 run of the same suit.
          if (chowCount >= 2) {
            for (int k = 0; k < chowCount; ++k) {
              if (chowTiles.get(k) % 10 == 1
                  && chowTiles.countOf(chowTiles.get(k) + 6) > 0) {
                result = 1;
                break;
              }
            }
          }
          break;
        }
      case 72:
        // Needs a pair and a pung. Adds one for each pung that is suited with rank 1 or 9, or in 1
        // to 4 and equal to neither wind.
        if (pairTile > 0 && pungCount >= 1) {
          for (int k = 0; k < pungCount; ++k) {
            int tile = pungTiles.get(k);
            if (tile > 10 && ((tile % 10 == 1) || (tile % 10 == 9))) {
              if (result == -1) result = 1;
              else result++;
            } else if (tile >= 1 && tile <= 4) {
              if (tile != seatWind && tile != roundWind) {
                if (result == -1) result = 1;
                else result++;
              }
            }
          }
        }
        break;
      case 73:
        // getKongCount at least 1.
        if (hand.getKongCount() >= 1) {
          result = 1;
        }
        break;
      case 74:
        // Exactly two suits present.
        if (groupKinds == 2) result = 1;
        break;
      case 75:
        // A pairTile of 0 or from 11 upward sets 1. Any held code from 1 to 9, or a declared pong
        // or kong below 10, then fails. A pairTile from 1 to 10 leaves -1.
        if (pairTile >= 11 || pairTile == 0) {
          result = 1;
        }
        for (int k = 1; k < 40; ++k) {
          if (tileCounts[k] != 0) {
            if (k < 10) {
              result = -1;
              break;
            }
          }
        }
        if (result == 1) {
          IntStack pongs = hand.getPongs();
          for (int k = 0; k < pongs.size(); ++k) {
            if (pongs.get(k) < 10) {
              result = -1;
              break;
            }
          }
        }
        if (result == 1) {
          IntStack minKongs = hand.getKongs();
          for (int k = 0; k < minKongs.size(); ++k) {
            if (minKongs.get(k) < 10) {
              result = -1;
              break;
            }
          }
        }
        break;
      case 76:
        // A suited winning tile of rank 3 or 7 that is not the pair. The run it closes starts at
        // winTile-2 (rank 3) or at winTile (rank 7), and passes when those runs match the held
        // copies of winTile. Example: winTile 23 needs countOf(21) == tileCounts[23].
        if (winTile > 11
            && chowCount > 0
            && pairTile != winTile
            && ((winTile % 10) == 3 || (winTile % 10) == 7)) {
          int tile =
              (winTile % 10) == 3 ? winTile - 2 : winTile;
          if (chowTiles.countOf(tile) == tileCounts[winTile]) result = 1;
        }
        break;
      case 77:
        // Runs starting one below the winning tile, with it in the middle, must match its held
        // copies. Example: winTile 15 is compared with the runs at 14.
        if (winTile > 11
            && chowCount > 0
            && pairTile != winTile
            && chowTiles.countOf(winTile - 1) == tileCounts[winTile]) {
          result = 1;
        }
        break;
      case 78:
        // The winning tile equals the pair.
        if (pairTile == winTile) result = 1;
        break;
      case 79:
        if (selfDrawn) result = 1;
        break;
      default:
        break;
    }
    return result;
  }

  private static byte countGroups(
      MahjongHand hand, IntStack pungTiles, IntStack chowTiles) {
    // Returns how many of the three suits (codes 11 up, 21 up, 31 up) hold at least one code among
    // hand.toArray(), pungTiles and chowTiles, from 0 to 3. Codes up to 10 count for no suit.
    // Example: codes 5, 23 and 27 give 1.
    int[] handTiles = hand.toArray();
    int suitA = 0, suitB = 0, suitC = 0;
    for (int k = 0; k < handTiles.length; ++k) {
      if (handTiles[k] >= 31) suitC++;
      else if (handTiles[k] >= 21) suitB++;
      else if (handTiles[k] >= 11) suitA++;
    }
    for (int k = 0; k < pungTiles.size(); ++k) {
      if (pungTiles.get(k) >= 31) suitC++;
      else if (pungTiles.get(k) >= 21) suitB++;
      else if (pungTiles.get(k) >= 11) suitA++;
    }
    for (int k = 0; k < chowTiles.size(); ++k) {
      if (chowTiles.get(k) >= 31) suitC++;
      else if (chowTiles.get(k) >= 21) suitB++;
      else if (chowTiles.get(k) >= 11) suitA++;
    }
    return (byte) ((suitA > 0 ? 1 : 0) + (suitB > 0 ? 1 : 0) + (suitC > 0 ? 1 : 0));
  }

  // Backtracking split of the remaining tiles into triplets, one pair and runs.
  private static boolean searchDecomposition(
      byte[] counts, IntStack chowStack, IntStack tripletStack, IntStack decomposition) {
    // Always works on the lowest held code, so each tile is placed once and no split is tried
    // twice.
    int tile = 1;
    for (; tile < 40; ++tile) {
      if (counts[tile] != 0) break;
    }
    // Nothing is left, so the split succeeded.
    if (tile > 39) return true;
    // A triplet is tried only when exactly three copies are held.
    if (counts[tile] == 3) {
      counts[tile] -= 3;
      tripletStack.push(tile);
      if (searchDecomposition(counts, chowStack, tripletStack, decomposition)) return true;
      tripletStack.pop();
      counts[tile] += 3;
    }
    // At most one pair: decomposition must be empty, and the pair is popped again on backtrack.
    if (decomposition.size() == 0) {
      if (counts[tile] >= 2) {
        decomposition.push(tile);
        counts[tile] -= 2;
        if (searchDecomposition(counts, chowStack, tripletStack, decomposition)) return true;
        counts[tile] += 2;
        decomposition.pop();
      }
    }
    // Codes up to 10 and ranks 8 and 9 cannot start a run, since tile+1 and tile+2 would be needed
    // in the same suit.
    if (tile <= 10) return false;
    if ((tile % 10) == 8 || (tile % 10) == 9) return false;
    if (counts[tile + 1] == 0) return false;
    if (counts[tile + 2] == 0) return false;
    // Each option undoes its changes before the next, so on false both counts and stacks are as
    // they were. Example: 12, 13, 14, 19, 19 takes the run at 12, then pair 19, and returns true.
    counts[tile]--;
    counts[tile + 1]--;
    counts[tile + 2]--;
    chowStack.push(tile);
    if (searchDecomposition(counts, chowStack, tripletStack, decomposition)) return true;
    chowStack.pop();
    counts[tile]++;
    counts[tile + 1]++;
    counts[tile + 2]++;
    return false;
  }

  /**
   * Maps each entry to points by range, more points for lower entries: 0 to 6 give 88, down to 68
   * and above giving 1, and entries below 0 give 0. The extra last slot holds the total. Example:
   * entries 3 and 75 give {88, 1, 89}.
   */
  public static int[] tileValues(IntStack tiles) {
    int[] values = new int[tiles.size() + 1];
    int tile = 0;
    for (int k = 0; k < tiles.size(); ++k) {
      tile = tiles.get(k);
      // The ranges are tested from the top down and do not overlap, so each entry adds to the
      // total exactly once.
      if (tile >= 68) {
        values[k] = 1;
        values[values.length - 1]++;
      } else if (tile >= 58 && tile <= 67) {
        values[k] = 2;
        values[values.length - 1] += 2;
      } else if (tile >= 54 && tile <= 57) {
        values[k] = 4;
        values[values.length - 1] += 4;
      } else if (tile >= 47 && tile <= 53) {
        values[k] = 6;
        values[values.length - 1] += 6;
      } else if (tile >= 38 && tile <= 46) {
        values[k] = 8;
        values[values.length - 1] += 8;
      } else if (tile >= 33 && tile <= 37) {
        values[k] = 12;
        values[values.length - 1] += 12;
      } else if (tile >= 27 && tile <= 32) {
        values[k] = 16;
        values[values.length - 1] += 16;
      } else if (tile >= 18 && tile <= 26) {
        values[k] = 24;
        values[values.length - 1] += 24;
      } else if (tile >= 15 && tile <= 17) {
        values[k] = 32;
        values[values.length - 1] += 32;
      } else if (tile >= 13 && tile <= 14) {
        values[k] = 48;
        values[values.length - 1] += 48;
      } else if (tile >= 7 && tile <= 12) {
        values[k] = 64;
        values[values.length - 1] += 64;
      } else if (tile >= 0 && tile <= 6) {
        values[k] = 88;
        values[values.length - 1] += 88;
      }
    }
    return values;
  }
}
