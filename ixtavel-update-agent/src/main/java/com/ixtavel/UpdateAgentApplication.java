/*
 * Starts the update agent as a Spring Boot application with scheduling enabled. When the first
 * argument is -v, it only prints the version and returns without starting the context.
 */
package com.ixtavel;

import com.ixtavel.commons.code.Version;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableScheduling
@SpringBootApplication
public class UpdateAgentApplication {

    private static final Logger log = LoggerFactory.getLogger(UpdateAgentApplication.class);

    public static void main(String[] args) {
        // The args null and length checks let an empty command line fall through to a normal
        // start.
        if(args != null && args.length > 0 && "-v".equals(args[0])){
            System.out.println(Version.version);
            return ;
        }
        log.info("version:{}",Version.version);
        SpringApplication.run(UpdateAgentApplication.class, args);
    }
}
