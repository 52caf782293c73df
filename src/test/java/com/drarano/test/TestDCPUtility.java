package com.drarano.test;

import com.drarano.dcp.DCPUtility;

import org.junit.After;
import org.junit.Before;

public class TestDCPUtility {
    @Before
    public void setUp() throws Exception {
        // Builds a DCPUtility before each test, so a throwing constructor fails it.
        new DCPUtility();
    }

    @After
    public void tearDown() throws Exception {
    }

}
