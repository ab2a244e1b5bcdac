package com.ixtavel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class UpdateAgentApplicationTest {

    @Test
    void printsTheVersionAndExits() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            UpdateAgentApplication.main(new String[]{"-v"});
        } finally {
            System.setOut(out);
        }
        assertEquals("1.0.2-20230519", printed.toString().trim());
    }
}
