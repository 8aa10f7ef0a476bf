/*
 * Tests the solver lifecycle and parameters. A new solver starts in Modeling, calls after close
 * throw while a second close is accepted, engine refusals arrive as Api exceptions naming the
 * native check, and advanced parameters read their defaults until set.
 */
package ixtedex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EnvironmentTest {

    @Test
    void environmentStartsModelingAndRefusesCallsOnceClosed() {
        IxteDex ls = new IxteDex();
        assertEquals(LSState.Modeling, ls.getState());
        ls.close();
        assertThrows(LSException.class, ls::getState);
        assertThrows(LSException.class, ls::getParam);
        ls.close();
    }

    @Test
    void engineRefusalArrivesAsApiException() {
        try (IxteDex ls = new IxteDex()) {
            // No solve has run, so a phase lookup fails the native paused-or-stopped check.
            LSException e = assertThrows(LSException.class, () -> ls.getPhase(0));
            assertTrue(e.getMessage().startsWith("Api: "), e.getMessage());
            assertTrue(e.getMessage().contains("check_paused_or_stopped"), e.getMessage());
        }
    }

    @Test
    void advancedParametersReadTheirDefaultUntilSet() {
        try (IxteDex ls = new IxteDex()) {
            LSParam param = ls.getParam();
            assertEquals(7, param.getAdvancedParam("depth", 7));
            assertEquals("none", param.getAdvancedParam("mode", "none"));
            param.setAdvancedParam("depth", 3);
            param.setAdvancedParam("ratio", 0.25);
            param.setAdvancedParam("mode", "fast");
            assertEquals(3, param.getAdvancedParam("depth", 7));
            assertEquals(0.25, param.getAdvancedParam("ratio", 1.0));
            assertEquals("fast", param.getAdvancedParam("mode", "none"));
            assertEquals(Long.MAX_VALUE, param.getIterationLimit());
            // With no objective added yet, a threshold for objective 0 is refused.
            assertThrows(LSException.class, () -> param.setObjectiveThreshold(0, 5));
        }
    }
}
