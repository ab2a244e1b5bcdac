/*
 * Checks the agent's command-line entry: -v prints a fixed version string and returns, while other
 * options go on to start Spring Boot.
 */
package com.ixtavel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.springframework.boot.context.config.ConfigDataLocationNotFoundException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class UpdateAgentApplicationTest {

    @Test
    void printsTheVersionAndExits() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            UpdateAgentApplication.main(new String[]{"-v"});
        } finally {
            // Restored in finally so a throw from main does not leave System.out pointing at the
            // buffer for later tests.
            System.setOut(out);
        }
        assertEquals("1.0.2-20230519", printed.toString().trim());

        // any other option starts the service, here failing on a missing config folder
        assertThrows(ConfigDataLocationNotFoundException.class, () -> UpdateAgentApplication.main(
                new String[]{"--spring.profiles.active=dev", "--spring.config.location=file:target/none/"}));
    }
}
